/*
 * Tells the fragment's navigable that the review screen is closing, passing the same fragment the
 * provider holds.
 */
package co.teltarex.co.fragment.item.addItem

internal class ActionBarCloseHandler(private val provider: ActionBarParamsProvider) : (() -> Unit) {
    override fun invoke() {
        provider.fragment.navigable.addItemReviewFragmentDidClose(provider.fragment)
    }
}
