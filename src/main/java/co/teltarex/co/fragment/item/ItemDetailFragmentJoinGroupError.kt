package co.teltarex.co.fragment.item

import co.teltarex.co.net.ApiError

/**
 * Error callback of the join request in ItemDetailFragment.openDialog
 */
internal class ItemDetailFragmentJoinGroupError (
  private val fragment: ItemDetailFragment
) : (ApiError) -> Unit {

  /**
   * Every ApiError from the join request goes to the fragment's handleError unchanged.
   */
  override fun invoke(it: ApiError) {
      fragment.handleError(it)
  }

}
