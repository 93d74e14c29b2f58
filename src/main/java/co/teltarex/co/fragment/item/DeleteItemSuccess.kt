package co.teltarex.co.fragment.item

/**
 * Success callback of DeleteItemAction: ends the async state and closes the deleted item's screen.
 */
class DeleteItemSuccess(private val action: DeleteItemAction) : (Unit) -> Unit {

    override fun invoke(unit: Unit) {
        val frag = action.parent.parent.fragment
        frag.finishAsync()
        frag.navigable.itemDetailFragmentDidClose(frag)
    }
}
