package co.teltarex.co.fragment.item

/**
 * Tells whether favouriting requires a login, used in ItemDetailFragment.setupMoreItems
 */
internal class ItemDetailFragmentLoginAccessEnabled (
  private val fragment: ItemDetailFragment
) : () -> Boolean {

  override fun invoke():Boolean {
      // The cast throws ClassCastException if navigable does not implement Navigable; it is
      // checked on each invoke.
      return (fragment.navigable as ItemDetailFragment.Navigable).isRequiredUserLoginAccessEnabled()
  }

}
