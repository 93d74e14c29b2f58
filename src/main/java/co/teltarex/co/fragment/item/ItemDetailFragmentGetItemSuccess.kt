package co.teltarex.co.fragment.item

import co.teltarex.co.model.Item

/**
 * Success callback of the item request in ItemDetailFragment.getItem
 */
internal class ItemDetailFragmentGetItemSuccess (
  private val fragment: ItemDetailFragment
) : (Item) -> Unit {

  /**
   * The item is stored before the active check, so a reply that arrives after the fragment becomes
   * inactive is still kept, but the screen is not built.
   */
  override fun invoke(it: Item) {
      fragment.item = it
      if(fragment.isActive) {
        fragment.setupScreen()
        fragment.finishAsync()
      }
  }

}
