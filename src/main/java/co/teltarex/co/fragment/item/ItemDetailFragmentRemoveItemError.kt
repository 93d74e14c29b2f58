package co.teltarex.co.fragment.item

import co.teltarex.co.net.ApiError

/**
 * Error callback of removing the item from a group in ItemDetailFragment.openDialog; errors are ignored
 */
internal object ItemDetailFragmentRemoveItemError  : (ApiError) -> Unit {

  /**
   * Any ApiError is dropped, and the local groups list stays as it was.
   */
  override fun invoke(it: ApiError) {

  }

}
