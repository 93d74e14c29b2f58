package co.teltarex.co.fragment.item

/**
 * Cancel handler for the delete dialog; choosing cancel runs nothing.
 */
object CancelAction : () -> Unit {

    override fun invoke() {
    }
}
