package co.teltarex.co.fragment.item

import co.teltarex.co.R
import co.teltarex.co.extension.stringFromResId

/**
 * Success callback of the join request in ItemDetailFragment.openDialog
 */
internal class ItemDetailFragmentJoinGroupSuccess (
  private val fragment: ItemDetailFragment
) : (Unit) -> Unit {

  /**
   * Only a confirmation toast is shown; the item and screen are left as they are.
   */
  override fun invoke(unit: Unit) {
      fragment.toast(R.string.group_join_request_send.stringFromResId())
  }

}
