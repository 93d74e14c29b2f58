/*
 * Sends the mark-as-sold request for the current item, with FinishAndReloadAction wrapped by
 * safeResponse.
 */
package co.teltarex.co.fragment.item

class MarkAsSoldAction(val parent: MarkAsSoldConfirmAction) : () -> Unit {

    override fun invoke() {
        val frag = parent.parent.fragment
        frag.itemService.markAsSold(frag.item.id, frag.safeResponse(FinishAndReloadAction(this)))
    }
}
