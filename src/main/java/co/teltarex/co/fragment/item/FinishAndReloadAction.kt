/*
 * Callback given to safeResponse for mark-as-sold: ends the fragment's async state, then calls
 * getItem.
 */
package co.teltarex.co.fragment.item

class FinishAndReloadAction(private val parent: MarkAsSoldAction) : (Unit) -> Unit {

    override fun invoke(v: Unit) {
        // The chain MarkAsSoldAction, MarkAsSoldConfirmAction, MarkAsSoldClickListener leads to
        // the fragment.
        parent.parent.parent.fragment.finishAsync()
        parent.parent.parent.fragment.getItem()
    }
}
