package co.teltarex.co.fragment.item

import co.teltarex.co.net.ApiError

/**
 * Error callback of the right button action in ItemDetailFragment.setupOnClickListeners
 */
internal class ItemDetailFragmentRightError (
  private val fragment: ItemDetailFragment
) : (ApiError) -> Unit {

  override fun invoke(it: ApiError) {
      // Every ApiError from the right button action goes to the fragment's handleError unchanged.
      fragment.handleError(it)
  }

}
