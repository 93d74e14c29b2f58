package co.teltarex.co.fragment.item

import co.teltarex.co.net.ApiError

/**
 * Error callback in ItemDetailFragment.setAsFavorite; errors are ignored
 */
internal object ItemDetailFragmentSetAsFavoriteError  : (ApiError) -> Unit {

  /**
   * Any ApiError is dropped, with no message shown and no retry.
   */
  override fun invoke(it: ApiError) {

  }

}
