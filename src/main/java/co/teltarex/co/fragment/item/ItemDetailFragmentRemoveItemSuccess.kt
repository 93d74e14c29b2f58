package co.teltarex.co.fragment.item

import co.teltarex.co.model.Group

/**
 * Success callback of removing the item from a group in ItemDetailFragment.openDialog
 */
internal class ItemDetailFragmentRemoveItemSuccess (
  private val fragment: ItemDetailFragment,
  private val groupId: String
) : (Unit) -> Unit {

  override fun invoke(unit: Unit) {
      var group: Group? = null
      // A null groups list is treated as empty. If several groups share the id, the last one found
      // is kept.
      for (g in fragment.item.groups ?: listOf<Group>()) {
          if(g.id == groupId) {
            group = g
          }
      }
      // If no group matched, null is passed to remove and the list keeps its entries.
      fragment.item.groups?.remove(group)
      fragment.setupGroupsContainer()
  }

}
