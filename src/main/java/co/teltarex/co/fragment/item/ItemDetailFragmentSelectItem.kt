/*
 * Captures the fragment and one item so that a click reports that item's id.
 */
package co.teltarex.co.fragment.item

import co.teltarex.co.model.Item

/**
 * Click action of an item in ItemDetailFragment.setupMoreItems
 */
internal class ItemDetailFragmentSelectItem (
  private val fragment: ItemDetailFragment,
  private val m: Item
) : () -> Unit {

  /**
   * The cast throws ClassCastException if navigable does not implement
   * ItemDetailFragment.Navigable.
   */
  override fun invoke() {
      (fragment.navigable as ItemDetailFragment.Navigable).itemDetailFragmentDidSelectItem(fragment, m.id)
  }

}
