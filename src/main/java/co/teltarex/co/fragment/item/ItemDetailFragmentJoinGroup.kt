package co.teltarex.co.fragment.item

import co.teltarex.co.model.Response

/**
 * Sends a join request for the group in ItemDetailFragment.openDialog
 */
internal class ItemDetailFragmentJoinGroup (
  private val fragment: ItemDetailFragment,
  private val groupId: String
) : () -> Unit {

  override fun invoke() {
      // groupId is fixed at construction, so each invoke asks to join that same group.
      fragment.groupService.requestJoin(groupId, Response(ItemDetailFragmentJoinGroupSuccess(fragment), ItemDetailFragmentJoinGroupError(fragment)))
  }

}
