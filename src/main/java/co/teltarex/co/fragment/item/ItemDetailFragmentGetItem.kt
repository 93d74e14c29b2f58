package co.teltarex.co.fragment.item

import co.teltarex.co.model.Response

/**
 * Loads the item of the fragment's param in ItemDetailFragment.getItem
 */
internal class ItemDetailFragmentGetItem (
  private val fragment: ItemDetailFragment
) : () -> Unit {

  override fun invoke() {
      // The double-bang throws NullPointerException when param or its itemId is null, before any
      // request is sent.
      fragment.itemService.getItem(fragment.param?.itemId!!, Response(ItemDetailFragmentGetItemSuccess(fragment), ItemDetailFragmentGetItemError(fragment)))
  }

}
