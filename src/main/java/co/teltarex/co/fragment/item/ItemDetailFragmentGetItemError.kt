package co.teltarex.co.fragment.item

import co.teltarex.co.net.ApiError

/**
 * Error callback of the item request in ItemDetailFragment.getItem
 */
internal class ItemDetailFragmentGetItemError (
  private val fragment: ItemDetailFragment
) : (ApiError) -> Unit {

  override fun invoke(it: ApiError) {
      // Every ApiError from the item request goes to the fragment's handleError unchanged.
      fragment.handleError(it)
  }

}
