/*
 * Confirm handler of the delete dialog; runs DeleteItemAction as an async task.
 */
package co.teltarex.co.fragment.item

class DeleteItemRightAction(val parent: OnDeleteOrReportClickListener) : () -> Unit {

    override fun invoke() {
       parent.fragment.startAsync(task = DeleteItemAction(this))
    }
}
