/*
 * Asks the group service to remove the fragment's current item from one group.
 */
package co.teltarex.co.fragment.item

import co.teltarex.co.model.Response

/**
 * Removes the item from the group in ItemDetailFragment.openDialog
 */
internal class ItemDetailFragmentRemoveItem (
  private val fragment: ItemDetailFragment,
  private val groupId: String
) : () -> Unit {

  override fun invoke() {
      // The item id is read when the action runs, not when it is created. Removal errors are
      // silently dropped.
      fragment.groupService.removeItem(groupId, fragment.item.id, Response(ItemDetailFragmentRemoveItemSuccess(fragment, groupId), ItemDetailFragmentRemoveItemError))
  }

}
