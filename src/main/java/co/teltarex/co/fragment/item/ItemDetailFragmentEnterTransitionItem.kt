package co.teltarex.co.fragment.item

import co.teltarex.co.model.Item

/**
 * Reference to the item property used in ItemDetailFragment.onEnterTransitionAnimationEnd
 */
internal class ItemDetailFragmentEnterTransitionItem (
  private val fragment: ItemDetailFragment
) {

  /**
   * Reads the fragment's item at call time, not when this reference was created.
   */
  internal fun get(): Item {
      return fragment.item
  }

  internal fun set(value: Item) {
      fragment.item = value
  }

}
