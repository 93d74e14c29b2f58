/*
 * Shows recommended groups as a paged list in which several rows can be picked at once, keeping
 * the picked group ids in selectedIds. Each row is drawn from that list, and every change to the
 * selection redraws all rows. The ids survive the fragment being recreated because they are
 * written to the saved-state bundle.
 */
package co.teltarex.co.fragment.login

import android.os.Bundle
import co.teltarex.co.R
import co.teltarex.co.adapter.base.BaseRecyclerAdapter
import co.teltarex.co.adapter.base.ModelAdapterViews
import co.teltarex.co.extension.stringFromResId
import co.teltarex.co.fragment.base.BaseListFragment
import co.teltarex.co.fragment.base.NoNavigable
import co.teltarex.co.model.Group
import co.teltarex.co.model.Response
import co.teltarex.co.model.interfaces.ISelect
import co.teltarex.co.net.Service
import co.teltarex.co.net.abstract_.IGroupService

class SignedUpRecommendedGroupsListFragment : BaseListFragment<Group, ModelAdapterViews.EntitySelectableGroup, NoNavigable, Unit>(), ISelect {

  private val groupService = Service[IGroupService::class.java]
  /**
   * Ids are kept rather than rows, so the picks outlast paging and rebinding. onCreate refills
   * this list and onSaveInstanceState writes it, both under the same "selectedIds" key.
   */
  override val selectedIds: MutableList<String> = arrayListOf()
  override val selection = ISelect.Selection.MULTIPLE
  override var updateToolbarOnViewCreated = false
  override val viewClass = ModelAdapterViews.EntitySelectableGroup::class

  override val emptyDataViewConfiguration = EmptyDataViewConfiguration(
      stringFromResId(R.string.empty_data_header_groups), "")

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    savedInstanceState?.let {
      // On a fresh start the bundle is null, so the list stays empty.
      it.getStringArray("selectedIds")?.let(selectedIds::addAll)
    }
  }

  override fun onSaveInstanceState(outState: Bundle) {
    outState.putStringArray("selectedIds", selectedIds.toTypedArray())

    super.onSaveInstanceState(outState)
  }

  override fun setRowData(viewHolder: BaseRecyclerAdapter.BaseViewHolder<out ModelAdapterViews.EntitySelectableGroup>, model: Group, position: Int) {
    viewHolder.views.entity.set(model)
    // The row looks selected according to isSelected for its id. Its callback passes the id to
    // onRowSelect and does not change the view itself.
    viewHolder.views.entity.setSelectable(isSelected(model.id)) {
      onRowSelect(model.id)
    }
  }

  override fun getRemoteData(skip: Int, limit: Int, response: Response<in List<Group>>) {
    groupService.getRecommendedGroups(skip, true, response, limit)
  }

  override fun onSelectionChanged() {
    // Rebinds every row so each one reads isSelected again. It does nothing while
    // recyclerViewManager is null.
    recyclerViewManager?.notifyDataSetChanged()
  }

}
