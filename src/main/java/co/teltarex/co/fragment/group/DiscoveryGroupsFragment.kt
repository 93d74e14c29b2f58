/*
 * Shows a vertical list of rows built from the discovery response, each row holding its own
 * horizontal list of groups, a header and a view-all link. getRemoteData fetches once and convert
 * turns each inner list into a DiscoveryGroupsData, which owns that row's adapter. setRowData
 * binds the adapter and restores the row's horizontal scroll state from scrollPositions and
 * scrollOffsets, which are indexed by outer row position. Joining a public group removes it from
 * its row at once and puts it back if the request fails; joining a private group only hides the
 * add button until a failure shows it again.
 */
package co.teltarex.co.fragment.group

import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.teltarex.co.Analytics
import co.teltarex.co.GroupsDiscoveryEvent
import co.teltarex.co.R
import co.teltarex.co.adapter.base.BaseRecyclerAdapter
import co.teltarex.co.adapter.base.BaseRecyclerAdapter.BaseViewHolder
import co.teltarex.co.adapter.base.ModelAdapterViews
import co.teltarex.co.extension.dimensionInPxFromResId
import co.teltarex.co.extension.getDp
import co.teltarex.co.extension.inRange
import co.teltarex.co.extension.setImageUrl
import co.teltarex.co.extension.setTopPadding
import co.teltarex.co.extension.stringFromResId
import co.teltarex.co.extension.visibleOrGone
import co.teltarex.co.fragment.base.BaseListFragment
import co.teltarex.co.fragment.base.INavigable
import co.teltarex.co.fragment.base.IPage
import co.teltarex.co.fragment.base.PageParams
import co.teltarex.co.model.Category
import co.teltarex.co.model.DiscoveryGroups
import co.teltarex.co.model.Group
import co.teltarex.co.model.Response
import co.teltarex.co.model.interfaces.IHasId
import co.teltarex.co.net.Service
import co.teltarex.co.net.abstract_.IGroupService
import co.teltarex.co.utils.GroupUtils

class DiscoveryGroupsFragment: BaseListFragment<DiscoveryGroupsFragment.DiscoveryGroupsData, ModelAdapterViews.DiscoveryGroups, DiscoveryGroupsFragment.Navigable, Unit>(), IPage {
    override val pageParams = PageParams(this, R.drawable.ic_groups_discover)

    // One slot per category plus one extra
    private val scrollPositions = (0..Category.all.size).map { 0 }.toMutableList()
    /**
     * Holds, for each outer row position, the negated pixel distance the first visible item is
     * scrolled past the row start, read together with scrollPositions at the same index.
     */
    private val scrollOffsets = (0..Category.all.size).map { 0 }.toMutableList()
    /**
     * Width in pixels of one group item, used to turn a total horizontal scroll offset into the
     * partial offset within the first visible item.
     */
    private val groupRowWidth = dimensionInPxFromResId(R.dimen.group_list_item_width)
    private val groupService = Service.get(IGroupService::class.java)

    override val emptyDataViewConfiguration
            = EmptyDataViewConfiguration(
        headerText = stringFromResId(R.string.empty_data_header_groups),
        descriptionText = stringFromResId(R.string.empty_data_description_groups)
    )

    override val nonSignedUserAccessAllowed: Boolean
        get() = true

    override fun setupUI() {
        super.setupUI()
        // Stops the outer list's child views, including the nested horizontal lists, from taking
        // focus.
        view!!.findViewById<RecyclerView>(R.id.recyclerView).descendantFocusability = ViewGroup.FOCUS_BLOCK_DESCENDANTS
        view!!.findViewById<RecyclerView>(R.id.recyclerView).setTopPadding(getDp(8))
        // With clipping off, items scroll into the 8dp top padding instead of being cut off at its
        // edge.
        view!!.findViewById<RecyclerView>(R.id.recyclerView).clipToPadding = false
    }

    override val viewClass = ModelAdapterViews.DiscoveryGroups::class

    override fun setRowData(viewHolder: BaseViewHolder<out ModelAdapterViews.DiscoveryGroups>, model: DiscoveryGroupsData, position: Int) {
        // The adapter lives on the model, so a recycled holder shows this row's groups; it then
        // scrolls back to the position and offset saved for this row.
        viewHolder.views.recyclerView.adapter = model.adapter
        (viewHolder.views.recyclerView.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(scrollPositions[position], scrollOffsets[position])
        viewHolder.views.tvHeader.text = model.category?.name ?: stringFromResId(R.string.groups_discovery_recommended)
        // The view-all link passes the category at the same index as this row.
        viewHolder.views.tvViewAll.setOnClickListener { navigable.discoveryGroupsFragmentOnViewAll(this, getCategory(position)) }

        // Removes listeners left by an earlier binding, so a recycled holder stops writing scroll
        // state into another row's slots.
        viewHolder.views.recyclerView.clearOnScrollListeners()
        viewHolder.views.recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // findFirstVisibleItemPosition gives -1 when nothing is visible, so the value is
                // kept at 0 or above.
                val firstVisibleItemPosition = (recyclerView.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition().inRange(minValue = 0, maxValue = null)
                val pixelOffset = recyclerView.computeHorizontalScrollOffset()
                scrollPositions[position] = firstVisibleItemPosition
                // Example: with groupRowWidth 300 and a scroll offset of 750, the remainder 150 is
                // stored as -150, so restoring puts the first item 150 px past the row start.
                scrollOffsets[position] = -(pixelOffset % groupRowWidth)
            }
        })
    }

    override fun getRemoteData(skip: Int, limit: Int, response: Response<List<DiscoveryGroupsData>>) {
        // Only the first page is loaded; calls with a nonzero skip never call the response.
        if (skip == 0) {
            groupService.getDiscoveryGroups(Response(
                { response.onResponse(convert(it)) },
                { response.onError(it) }
            ))
        }
    }

    override fun onThisAsPageSelected() {
        super.onThisAsPageSelected()
        Analytics.log(GroupsDiscoveryEvent)
    }

    /**
     * Row i gets the id "i" and the category at index i of Category.all, so the response's list
     * order must match Category.all.
     */
    private fun convert(dg: DiscoveryGroups): List<DiscoveryGroupsData> {
        return dg.groups.mapIndexed{ i, list -> DiscoveryGroupsData(
            i.toString(),
            list, getCategory(i),
            onGroupDetail = ::onGroupDetail,
            onAddClicked = ::joinGroup
        )}
    }

    private fun getCategory(i: Int) =
            Category.all[i]

    private fun onGroupDetail(groupId: String) =
        navigable.discoveryGroupsFragmentOnGroupDetail(this, groupId)

    private fun joinGroup(group: Group, holder: BaseViewHolder<out ModelAdapterViews.GroupFixedSize>, category: Category?) {
        // Nothing happens unless the navigable reports that the required login access is enabled.
        if(!navigable.isRequiredUserLoginAccessEnabled()) return
        if (group.public) {
            // Immediately add group to my groups on client side
            (parentFragment as? GroupsLandingFragment)?.addToMyGroups(group)

            // Immediately remove group from list
            val categoryIndex = (Category.all.indexOf(category).takeIf { it >= 0 }) ?: 0
            // The position is read before removal so a failed request can put the group back where
            // it was; a null or unknown category falls back to row 0.
            val adapterPosition = holder.adapterPosition
            // The row is looked up by category index, which matches its position because convert
            // assigns categories by index.
            recyclerViewManager?.data?.get(categoryIndex)?.adapter?.removeData(group, true)

            // Then assume we succeeded on server
            groupService.requestJoin(group.id, Response(
                {},
                {
                    handleError(it)

                    // Restore back to recommended list
                    recyclerViewManager?.data?.get(categoryIndex)?.adapter?.insertData(group, adapterPosition)
                }
            ))
        }
        else {
            // Private groups stay in the list; only the add button is hidden while the request is
            // pending.
            holder.views.layoutAdd.visibleOrGone(false)
            toast(stringFromResId(R.string.groups_requested))

            groupService.requestJoin(group.id, Response(
                {},
                {
                    handleError(it)
                    holder.views.layoutAdd.visibleOrGone(true)
                }
            ))
        }
    }

    /**
     * One outer row; the callbacks are references to the fragment's onGroupDetail and joinGroup,
     * so the inner rows reach the fragment through them.
     */
    data class DiscoveryGroupsData(
        override val id: String,
        var groups: List<Group>,
        val category: Category?,
        val onGroupDetail: (groupId: String) -> Unit,
        private val onAddClicked: (group: Group, holder: BaseViewHolder<out ModelAdapterViews.GroupFixedSize>, category: Category?) -> Unit
    ): IHasId {
        /**
         * Built from the row's groups when the model is created; joinGroup edits this adapter
         * directly through removeData and insertData.
         */
        var adapter = BaseRecyclerAdapter(
            ModelAdapterViews.GroupFixedSize::class,
            { viewHolder, model, position -> with(viewHolder.views) {
                ivMain.setImageUrl(model.thumbnailUrl)
                tvName.text = model.name
                tvDetails.text = GroupUtils.formatRowDescriptionText(model)
                // The add button is hidden for groups the user has already requested to join.
                layoutAdd.visibleOrGone(!model.requestedJoin)

                // The holder is passed so joinGroup can hide the button or read its adapter
                // position.
                layoutAdd.setOnClickListener { onAddClicked(model, viewHolder, category) }
                rootView.setOnClickListener { onGroupDetail(model.id) }
            }},
            groups
        )
    }

    /**
     * Implemented by the host to open a group's detail or the full list of one category.
     */
    interface Navigable: INavigable {
        fun discoveryGroupsFragmentOnGroupDetail(discoveryGroupsFragment: DiscoveryGroupsFragment, groupId: String)
        fun discoveryGroupsFragmentOnViewAll(discoveryGroupsFragment: DiscoveryGroupsFragment, category: Category)
    }
}
