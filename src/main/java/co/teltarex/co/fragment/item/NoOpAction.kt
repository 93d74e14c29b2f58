/*
 * Shared do-nothing callback for dialog buttons, such as cancel, that need no action.
 */
package co.teltarex.co.fragment.item

object NoOpAction : () -> Unit {

    override fun invoke() {

    }
}
