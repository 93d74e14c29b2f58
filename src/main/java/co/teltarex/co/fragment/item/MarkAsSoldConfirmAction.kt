/*
 * Confirm handler of the mark-as-sold dialog; runs MarkAsSoldAction as an async task.
 */
package co.teltarex.co.fragment.item

class MarkAsSoldConfirmAction(val parent: MarkAsSoldClickListener) : () -> Unit {

    override fun invoke() {
        parent.fragment.startAsync(task = MarkAsSoldAction(this))
    }
}
