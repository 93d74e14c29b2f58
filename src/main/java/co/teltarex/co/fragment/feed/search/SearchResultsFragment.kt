/*
 * Shows the results of a user, item or group search described by the FilterParams held in Param,
 * with an option bar for filter, sort and grid/list view above a paged list. RecyclerViewManager
 * pulls pages through performRequests, which records the search and hands skip and limit to one of
 * three services; its empty and non-empty callbacks drive the empty-state view through gotData.
 * setResults picks the adapter and layout manager from the search type and view type and rebuilds
 * only what changed. It also records the built type in filterType and the view choice in
 * userManager. The loads queued in onCreate and setFilter touch recyclerViewManager, which only
 * setResults assigns, so setupUI must have run before the fragment resumes. Selections, filter and
 * search edits and cancel are reported to the Navigable host.
 */
package co.teltarex.co.fragment.feed.search

import android.os.Bundle
import android.os.Parcelable
import android.view.View
import android.view.ViewStub
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.teltarex.co.Analytics
import co.teltarex.co.R
import co.teltarex.co.SearchGroupsEvent
import co.teltarex.co.SearchItemsEvent
import co.teltarex.co.SearchUsersEvent
import co.teltarex.co.activity.base.BaseActivity
import co.teltarex.co.adapter.base.BaseRecyclerAdapter
import co.teltarex.co.adapter.base.ModelAdapterViews
import co.teltarex.co.adapter.decorators.GridSpacingItemDecoration
import co.teltarex.co.adapter.decorators.VerticalSpacingDecorator
import co.teltarex.co.extension.getDp
import co.teltarex.co.extension.putEnum
import co.teltarex.co.extension.removeItemDecorator
import co.teltarex.co.extension.setBottomMargin
import co.teltarex.co.extension.setBottomPadding
import co.teltarex.co.extension.stringFromResId
import co.teltarex.co.extension.toEnum
import co.teltarex.co.extension.visibleOrGone
import co.teltarex.co.extension.visibleOrInvisible
import co.teltarex.co.fragment.base.BaseFragment
import co.teltarex.co.fragment.base.INavigable
import co.teltarex.co.manager.Manager
import co.teltarex.co.manager.interfaces.IUserManager
import co.teltarex.co.model.FilterParams
import co.teltarex.co.model.Group
import co.teltarex.co.model.Item
import co.teltarex.co.model.Response
import co.teltarex.co.model.SortTypeItem
import co.teltarex.co.model.User
import co.teltarex.co.model.interfaces.IHasId
import co.teltarex.co.net.Service
import co.teltarex.co.net.abstract_.IGroupService
import co.teltarex.co.net.abstract_.IItemService
import co.teltarex.co.net.abstract_.IUserService
import co.teltarex.co.view.ActionBarParams
import co.teltarex.co.view.EntityCircle
import co.teltarex.co.view.RecyclerViewManager
import co.teltarex.co.view.dialogs.Dialogs
import com.wang.avi.AVLoadingIndicatorView
import kotlinx.android.parcel.Parcelize

class SearchResultsFragment : BaseFragment<SearchResultsFragment.Navigable, SearchResultsFragment.Param>() {

    /**
     * Callbacks to the hosting navigator; every one is called from a click, search, sort-free
     * option or back handler in this class, passing the fragment itself and either an entity id,
     * the current filter or the keyword.
     */
    interface Navigable : INavigable {
        fun searchResultsFragmentDidSelectUser(fragment: SearchResultsFragment, userId: String)
        fun searchResultsFragmentDidSelectItem(fragment: SearchResultsFragment, itemId: String)
        fun searchResultsFragmentDidSelectGroup(fragment: SearchResultsFragment, groupId: String)
        fun searchResultsFragmentDidFilter(fragment: SearchResultsFragment, filterParams: FilterParams)
        fun searchResultsFragmentDidEditSearchText(fragment: SearchResultsFragment, keyword: String)
        fun searchResultsFragmentDidCancel(fragment: SearchResultsFragment)
    }

    /**
     * Assigned only in setResults, and replaced whenever the adapter must change; star-projected
     * because the four adapters differ in their view holder type.
     */
    internal lateinit var recyclerViewManager: RecyclerViewManager<IHasId, *>
    override val layoutResourceId = R.layout.fragment_search_results
    /**
     * The back button and the back key both end in searchResultsFragmentDidCancel; the search
     * field's text is filled with the keyword in setupUI, and tapping it hands the keyword back to
     * the host rather than searching here.
     */
    override val actionBarParams = ActionBarParams(
            leftButton = ActionBarParams.Image.createBack {
                navigable.searchResultsFragmentDidCancel(this)
            },
            rightButton = null,
            search = ActionBarParams.Search(
                    "",
                    stringFromResId(R.string.search_results_hint),
                    false,
                    null,
                    null,
                    { onSearchClick() })
    )

    /**
     * Guest users may open results; follow and favourite actions are separately gated by
     * navigable.isRequiredUserLoginAccessEnabled.
     */
    override val nonSignedUserAccessAllowed = true

    /**
     * Holds the recentSearchFilterViewType preference shared with setupViewOption and setResults,
     * and receives first-page searches in performRequests.
     */
    internal val userManager: IUserManager = Manager[IUserManager::class.java]
    /**
     * The services are fetched lazily, so nothing is looked up until the first request or action
     * needs it.
     */
    private val groupService: IGroupService by lazy { Service.get(IGroupService::class.java) }
    private val userService: IUserService by lazy { Service.get(IUserService::class.java) }
    private val itemService: IItemService by lazy { Service.get(IItemService::class.java) }

    /**
     * The search type the current adapter was built for; setResults compares it with
     * filterParams.type to detect a type change, and it survives recreation through the saved
     * state.
     */
    private lateinit var filterType: FilterParams.Type
    /**
     * The getter throws if param is null, while the setter silently does nothing in that case;
     * writing replaces the object inside Param.
     */
    private var filterParams: FilterParams
        get() = param!!.filterParams
        set(value) {
            param?.filterParams = value
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // On recreation the saved type is used, falling back to the current filter type when the
        // key is missing or toEnum yields null.
        filterType = if (savedInstanceState != null) {
            savedInstanceState
                    .getString("filterType")?.toEnum(FilterParams.Type::class)
                    ?: filterParams.type
        } else {
            filterParams.type
        }

        // First load, with the spinner shown and the list reset, waits for the resumed state.
        lifecycleScope.launchWhenResumed {
            recyclerViewManager.getData(showLoadingIndicator = true, reset = true)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Written under the same key that onCreate reads back.
        outState.putEnum("filterType", filterType)
        super.onSaveInstanceState(outState)
    }

    override fun setupUI() {
        super.setupUI()
        // The keyword is copied into the search field before the toolbar is updated, so the bar
        // shows the current search.
        actionBarParams.search?.text = filterParams.keyword
        ( requireActivity() as BaseActivity<*, *>).updateToolbar(actionBarParams)

        setupOptions()
        setupResultsText()
        // Users are always shown as a grid; items and groups use the stored preference, which
        // makes viewTypeChanged false there, so only a type change or a missing manager rebuilds
        // the adapter.
        setResults(if (filterParams.type == FilterParams.Type.USERS) {
            FilterParams.ViewType.GRID_VIEW
        } else {
            userManager.recentSearchFilterViewType
        })
        // Logs an event each time the UI is set up, not per page loaded.
        logAnalytics()
    }

    /**
     * Only the data is reloaded here; the adapter, option bar and title text are set by setupUI
     * and setResults.
     */
    fun setFilter(filterParams: FilterParams) {
        this.filterParams = filterParams
        lifecycleScope.launchWhenResumed {
            recyclerViewManager.getData(showLoadingIndicator = true, reset = true)
        }

    }

    private fun setupResultsText() {
        // An empty keyword shows the generic title instead of the "results for" form.
        requireView().findViewById<TextView>(R.id.tvResultText).text = if (filterParams.keyword.isNotEmpty()) {
            stringFromResId(R.string.search_results_for_title, filterParams.keyword)
        } else {
            stringFromResId(R.string.search_results_title)
        }
    }

    private fun setupOptions() {
        setupFilterOption()
        setupSortOption()
        setupViewOption()
    }

    private fun setupFilterOption() {
        // The badge shows the number of active filters and replaces the icon when it is above
        // zero; for example three filters show "3" with the icon gone, zero shows the icon and no
        // badge.
        requireView().findViewById<View>(R.id.vFilterOption).findViewById<TextView>(R.id.tvCount).text = filterParams.getFiltersCount().toString()
        requireView().findViewById<View>(R.id.vFilterOption).findViewById<TextView>(R.id.tvCount).visibleOrGone(filterParams.getFiltersCount() > 0)
        requireView().findViewById<View>(R.id.vFilterOption).findViewById<ImageView>(R.id.ivOptionImage).visibleOrGone(filterParams.getFiltersCount() == 0)
        requireView().findViewById<View>(R.id.vFilterOption).findViewById<TextView>(R.id.tvOptionName).text = stringFromResId(R.string.search_results_filter)
        requireView().findViewById<View>(R.id.vFilterOption).findViewById<ImageView>(R.id.ivOptionImage).setImageResource(R.drawable.ic_filter)
        requireView().findViewById<View>(R.id.vFilterOption).setOnClickListener {
            navigable.searchResultsFragmentDidFilter(this, filterParams)
        }
    }

    private fun setupSortOption() {
        // A sort counts as set only for item searches whose sort differs from MOST_RECENT; in that
        // case the icon is swapped for a fixed badge of "1".
        val isSortByNotDefault = filterParams.type == FilterParams.Type.ITEMS && filterParams.sortByItem != SortTypeItem.MOST_RECENT
        requireView().findViewById<View>(R.id.vSortOption).findViewById<TextView>(R.id.tvOptionName).text = stringFromResId(R.string.search_results_sort)
        requireView().findViewById<View>(R.id.vSortOption).findViewById<ImageView>(R.id.ivOptionImage).setImageResource(R.drawable.ic_sort)
        requireView().findViewById<View>(R.id.vSortOption).findViewById<ImageView>(R.id.ivOptionImage).visibleOrGone(!isSortByNotDefault)
        requireView().findViewById<View>(R.id.vSortOption).findViewById<TextView>(R.id.tvCount).visibleOrGone(isSortByNotDefault)
        requireView().findViewById<View>(R.id.vSortOption).findViewById<TextView>(R.id.tvCount).text = 1.toString()
        // The sort option is hidden for groups and users, and its click does nothing for those
        // types.
        requireView().findViewById<View>(R.id.vSortOption).visibleOrGone(filterParams.type == FilterParams.Type.ITEMS)
        requireView().findViewById<View>(R.id.vSortOption).setOnClickListener {
            when (filterParams.type) {
                FilterParams.Type.ITEMS -> sortItems()
                else -> {
                }
            }
        }
    }

    internal fun setupViewOption() {
        // Hidden for users, whose results are always a grid; the icon mirrors the stored
        // preference, ic_grid for GRID_VIEW and ic_list otherwise.
        requireView().findViewById<View>(R.id.vViewOption).visibleOrGone(filterParams.type != FilterParams.Type.USERS)
        requireView().findViewById<View>(R.id.vViewOption).findViewById<TextView>(R.id.tvOptionName).text = stringFromResId(R.string.search_results_view)
        val image = if (userManager.recentSearchFilterViewType == FilterParams.ViewType.GRID_VIEW) {
            R.drawable.ic_grid
        } else {
            R.drawable.ic_list
        }
        requireView().findViewById<View>(R.id.vViewOption).findViewById<ImageView>(R.id.ivOptionImage).setImageResource(image)
        // setResults stores the flipped preference, then setupViewOption runs again to update the
        // icon and register a fresh listener.
        requireView().findViewById<View>(R.id.vViewOption).setOnClickListener {
            // Toggles between grid and list presentation
            setResults(if (userManager.recentSearchFilterViewType == FilterParams.ViewType.GRID_VIEW) {
                FilterParams.ViewType.LIST_VIEW
            } else {
                FilterParams.ViewType.GRID_VIEW
            })
            setupViewOption()
        }
    }

    /**
     * Rebuilds the adapter when the search type, the requested view type or the manager's
     * existence changed, and the layout manager when any of those changed or the recycler has
     * none. Loaded data is passed into the new adapter, so switching views keeps the current
     * results.
     */
    internal fun setResults(viewType: FilterParams.ViewType) {
        val typeChanged = filterType != filterParams.type
        val viewTypeChanged = viewType != userManager.recentSearchFilterViewType
        val recyclerViewManagerNull = !::recyclerViewManager.isInitialized
        // A recycler without a layout manager forces a layout rebuild even when the adapter stays.
        val layoutManagerNull = requireView().findViewById<View>(R.id.vBaseGridSection).findViewById<RecyclerView>(R.id.recyclerView).layoutManager == null
        val data: List<IHasId>? = if (recyclerViewManagerNull) {
            null
        } else {
            recyclerViewManager.data
        }
        val adapterChanged = typeChanged || viewTypeChanged || recyclerViewManagerNull
        val layoutAdapterChanged = adapterChanged || layoutManagerNull

        // When the current manager already holds an empty list, the empty state is shown before
        // any rebuild; with no manager yet, data is null and this is skipped.
        if ((data?.isEmpty() ?: false)) {
            gotData(true)
        }

        // layoutAdapterChanged already includes adapterChanged, so this returns exactly when no
        // layout rebuild is needed.
        if (!(adapterChanged || layoutAdapterChanged)) return
        if (adapterChanged) {
            // Each branch wires the same callbacks: performRequests fetches pages, the positional
            // lambdas call gotData(true) and setLoading(true) and setLoading(false), and
            // gotNonEmptyData calls gotData(false).
            if (filterParams.type == FilterParams.Type.USERS && viewType == FilterParams.ViewType.GRID_VIEW) {
                // Users in a grid render as circles whose follow button goes through followUser
                // and whose tap goes through onClick.
                recyclerViewManager = RecyclerViewManager(
                        BaseRecyclerAdapter(ModelAdapterViews.EntityCircle::class,
                                { v: BaseRecyclerAdapter.BaseViewHolder<out ModelAdapterViews.EntityCircle>, m: IHasId, i: Int ->
                                    EntityCircle.setupUser(m as User, v.views.rootView, { onDone -> followUser(m, onDone) }, { onClick(it) })
                                }
                                , data),
                        this::performRequests,
                        { gotData(true) },
                        { setLoading(true) },
                        { setLoading(false) },
                        gotNonEmptyData = { gotData(false) })
            } else if (filterParams.type == FilterParams.Type.ITEMS && viewType == FilterParams.ViewType.GRID_VIEW) {
                recyclerViewManager = RecyclerViewManager(
                        BaseRecyclerAdapter(ModelAdapterViews.EntityBoxItem::class,
                                { v: BaseRecyclerAdapter.BaseViewHolder<out ModelAdapterViews.EntityBoxItem>, m: IHasId, i: Int ->
                                    v.views.entity.set(m as Item)
                                    // Item boxes open the item on tap; favouriting is allowed only
                                    // when navigable.isRequiredUserLoginAccessEnabled returns
                                    // true.
                                    v.views.entity.setClickable { onClick(m) }
                                    v.views.entity.setIsFavouritable { navigable.isRequiredUserLoginAccessEnabled() }
                                }
                                , data),
                        this::performRequests,
                        { gotData(true) },
                        { setLoading(true) },
                        { setLoading(false) },
                        gotNonEmptyData = { gotData(false) })
            } else if (filterParams.type == FilterParams.Type.GROUPS && viewType == FilterParams.ViewType.GRID_VIEW) {
                recyclerViewManager = RecyclerViewManager(
                        BaseRecyclerAdapter(ModelAdapterViews.EntityBoxGroup::class,
                                { v: BaseRecyclerAdapter.BaseViewHolder<out ModelAdapterViews.EntityBoxGroup>, m: IHasId, i: Int ->
                                    v.views.entity.set(m as Group)
                                    // Group boxes only react to taps.
                                    v.views.entity.setClickable { onClick(m) }
                                }
                                , data),
                        this::performRequests,
                        { gotData(true) },
                        { setLoading(true) },
                        { setLoading(false) },
                        gotNonEmptyData = { gotData(false) })
            } else {
                // List rows bind Items with the favourite toggle and Groups without it; any other
                // model type is left unbound.
                recyclerViewManager = RecyclerViewManager(
                        BaseRecyclerAdapter(ModelAdapterViews.EntityRowBig::class,
                                { v: BaseRecyclerAdapter.BaseViewHolder<out ModelAdapterViews.EntityRowBig>, m: IHasId, i: Int ->
                                    if (m is Item) v.views.setItem(m, { item, imageView -> setAsFavorite(item, imageView) }, { onClick(it) })
                                    else if (m is Group) v.views.setGroup(m, { onClick(it) })
                                }
                                , data),
                        this::performRequests,
                        { gotData(true) },
                        { setLoading(true) },
                        { setLoading(false) },
                        gotNonEmptyData = { gotData(false) })
            }
        }

        if (layoutAdapterChanged) {
            var layoutManager: RecyclerView.LayoutManager? = null
            var itemDecoration: RecyclerView.ItemDecoration? = null
            var scrollPosition: Int? = null
            // The pair (type, view type) selects the layout; a users list has no branch, so every
            // value stays null and nothing below is applied.
            when (filterParams.type to viewType) {
                (FilterParams.Type.ITEMS to FilterParams.ViewType.GRID_VIEW), (FilterParams.Type.GROUPS to FilterParams.ViewType.GRID_VIEW) -> {
                    // GridLayoutManager extends LinearLayoutManager, so this reads the first
                    // visible position from either kind of previous layout; for example a list
                    // scrolled to row 10 opens the grid at item 10.
                    scrollPosition = (requireView().findViewById<View>(R.id.vBaseGridSection).findViewById<RecyclerView>(R.id.recyclerView).layoutManager as? LinearLayoutManager)?.findFirstVisibleItemPosition()
                            ?: 0
                    // Two columns for both item and group grids.
                    layoutManager = GridLayoutManager(requireContext(), 2)
                    itemDecoration = GridSpacingItemDecoration(2, 16.getDp(), true)
                }
                (FilterParams.Type.ITEMS to FilterParams.ViewType.LIST_VIEW), (FilterParams.Type.GROUPS to FilterParams.ViewType.LIST_VIEW) -> {
                    // Only a previous grid supplies a position here; any other previous layout
                    // yields 0.
                    scrollPosition = (requireView().findViewById<View>(R.id.vBaseGridSection).findViewById<RecyclerView>(R.id.recyclerView).layoutManager as? GridLayoutManager)?.findFirstVisibleItemPosition()
                            ?: 0
                    layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
                    itemDecoration = VerticalSpacingDecorator(8, 16)
                }
                (FilterParams.Type.USERS to FilterParams.ViewType.GRID_VIEW) -> {
                    // User grids always start at the top.
                    scrollPosition = 0
                    layoutManager = GridLayoutManager(requireContext(), 2)
                    itemDecoration = GridSpacingItemDecoration(2, 24.getDp(), true)
                }
            }

            if (layoutManager != null)
                // Attaches the manager to the recycler with the newly chosen layout manager.
                recyclerViewManager.onCreateView(requireView().findViewById<View>(R.id.vBaseGridSection).findViewById<RecyclerView>(R.id.recyclerView), null, layoutManager)

            if (itemDecoration != null) {
                // The previous decoration is removed before the new one is added, on every layout
                // rebuild.
                requireView().findViewById<View>(R.id.vBaseGridSection).findViewById<RecyclerView>(R.id.recyclerView).removeItemDecorator()
                requireView().findViewById<View>(R.id.vBaseGridSection).findViewById<RecyclerView>(R.id.recyclerView).addItemDecoration(itemDecoration!!)
            }

            if (scrollPosition != null) {
                requireView().findViewById<View>(R.id.vBaseGridSection).findViewById<RecyclerView>(R.id.recyclerView).scrollToPosition(scrollPosition!!)
            }
        }

        // Users are excluded so their forced grid never overwrites the view preference used by
        // item and group searches.
        filterType = filterParams.type
        if (filterParams.type != FilterParams.Type.USERS) userManager.recentSearchFilterViewType = viewType
    }

    private fun setLoading(isLoading: Boolean) {
         // visibleOrInvisible keeps the indicator's space in the layout while hidden.
         requireView().findViewById<AVLoadingIndicatorView>(R.id.vLoading)?.visibleOrInvisible(isLoading)
    }

    private fun gotData(isEmpty: Boolean) {
        // Manager callbacks can arrive at any time, so the view work is deferred until the
        // fragment is resumed.
        lifecycleScope.launchWhenResumed {
           gotDataWhenResumed(isEmpty)
        }
    }

    private fun gotDataWhenResumed(isEmpty: Boolean) {
        // A ViewStub leaves the hierarchy once inflated, so this lookup is non-null only the first
        // time and the empty layout is inflated once.
        if (requireView().findViewById<ViewStub>(R.id.vEmptyData) != null) {
            requireView().findViewById<ViewStub>(R.id.vEmptyData).layoutResource = R.layout.layout_empty_data_advanced
            requireView().findViewById<ViewStub>(R.id.vEmptyData).inflate()
        }
        requireView().findViewById<View>(R.id.vEmptyDataInflated).visibleOrGone(isEmpty)

        // For non-empty results the empty view has just been hidden and nothing else is needed.
        if (!isEmpty) return

        // Any type other than items or users gets the group message.
        val type = when (filterParams.type) {
            FilterParams.Type.ITEMS -> stringFromResId(R.string.empty_search_item)
            FilterParams.Type.USERS -> stringFromResId(R.string.empty_search_user)
            else -> stringFromResId(R.string.empty_search_group)
        }
        requireView().findViewById<TextView>(R.id.tvHeader).text = type
        requireView().findViewById<TextView>(R.id.tvDescription).text = stringFromResId(R.string.empty_search_hint)
        requireView().findViewById<ImageView>(R.id.imageView).setImageResource(R.drawable.ic_empty_search)
        requireView().findViewById<ImageView>(R.id.imageView).setBottomMargin(32.getDp())
        val linearLayout = requireView().findViewById<LinearLayout>(R.id.layoutCentering)
        // Centering is applied only when the container sits in a RelativeLayout.
        val param = linearLayout.layoutParams as? RelativeLayout.LayoutParams ?: return

        // getRules is indexed by verb and holds RelativeLayout.TRUE for an active rule, so once
        // centered the padding below is never computed again.
        val alreadyCentered = param.rules.getOrNull(RelativeLayout.CENTER_IN_PARENT)?.equals(RelativeLayout.TRUE) ?: false
        if (alreadyCentered) return

        param.addRule(RelativeLayout.CENTER_IN_PARENT)
        requireView().findViewById<LinearLayout>(R.id.layoutCentering).layoutParams = param

        val intArray = IntArray(2)
        requireView().findViewById<LinearLayout>(R.id.layoutCentering).getLocationOnScreen(intArray)

        // The container's screen y minus the toolbar height becomes its bottom padding; for
        // example y = 600 px with a 150 px toolbar gives 450 px.
        val diffToCenter = intArray[1] - (requireActivity() as BaseActivity<*, *>).toolbar!!.height

        requireView().findViewById<LinearLayout>(R.id.layoutCentering).setBottomPadding(diffToCenter)
    }

    /**
     * Called by the manager for each page; only the first page, with skip 0, adds to recent
     * searches, so paging does not record the same search again.
     */
    private fun performRequests(skip: Int, limit: Int, response: Response<List<IHasId>>) {
        if (skip == 0) userManager.addRecentSearch(filterParams)
        when (filterParams.type) {
            // The shared response receives the page of results for whichever type is active.
            FilterParams.Type.ITEMS -> itemService.searchForItems(filterParams.keyword, skip, limit, filterParams, response)
            FilterParams.Type.GROUPS -> groupService.searchForGroups(filterParams.keyword, skip, limit, filterParams, response)
            FilterParams.Type.USERS -> userService.searchForUsers(filterParams.keyword, skip, limit, filterParams, response)
        }
    }

    internal fun setAsFavorite(item: Item, view: ImageView) {
        // Returns without any visual change when the host rejects the action.
        if (!navigable.isRequiredUserLoginAccessEnabled()) return

        // The heart flips at once, before the request, to the opposite of the model's flag.
        view.isSelected = !item.isFavourite
        itemService.setFavourite(
                item.isFavourite.not(),
                item.id,
                Response(
                        {
                            // The count moves using the old flag before the flag flips; for
                            // example an unfavourited item with 4 favourites becomes 5 and
                            // favourite.
                            item.favouritesCount += if (item.isFavourite) -1 else 1
                            item.isFavourite = !item.isFavourite
                        },
                        {
                            // This callback resets the heart to the model's flag.
                            view.isSelected = item.isFavourite
                        }))
    }

    internal fun followUser(user: User, onDone: () -> Unit) {
        // Asks for the opposite of the user's current follow state; user.isFollowed itself is not
        // changed here and onDone is left to update the cell.
        if (!navigable.isRequiredUserLoginAccessEnabled()) return
        userService.follow(
                user.id,
                !user.isFollowed,
                safeResponse {
                    onDone()
                })
    }

    /**
     * Any model that is neither an Item nor a Group is reported as a user id.
     */
    internal fun onClick(model: IHasId) {
        when (model) {
            is Item -> navigable.searchResultsFragmentDidSelectItem(this, model.id)
            is Group -> navigable.searchResultsFragmentDidSelectGroup(this, model.id)
            else -> navigable.searchResultsFragmentDidSelectUser(this, model.id)
        }
    }

    private fun onSearchClick() {
        navigable.searchResultsFragmentDidEditSearchText(this, filterParams.keyword)
    }

    /**
     * Lists every SortTypeItem with the current one selected; deselection is off, so the selected
     * value is forced non-null, stored in the filter, shown in the badge and reloaded from the
     * first page.
     */
    private fun sortItems() {
        Dialogs.showBottom(
                context = requireContext(),
                header = stringFromResId(R.string.sort_dialog_title),
                description = "",
                singleSelectionData = SortTypeItem.values().toList(),
                selectedData = filterParams.sortByItem,
                allowDeselection = false,
                fullScreen = false,
                onSelected = {
                    filterParams.sortByItem = it!!
                    setupSortOption()
                    recyclerViewManager.getData(showLoadingIndicator = true, reset = true)
                })
    }

    /**
     * Sends one event per search type; item conditions are logged by their apiCode and group
     * privacy as two booleans.
     */
    private fun logAnalytics() {
        when (filterParams.type) {
            FilterParams.Type.ITEMS -> {
                Analytics.log(SearchItemsEvent(
                        keyword = filterParams.keyword,
                        categoryId = filterParams.category?.id,
                        latitude = filterParams.location?.latitude,
                        longitude = filterParams.location?.longitude,
                        priceMin = filterParams.priceMin,
                        priceMax = filterParams.priceMax,
                        viewOnlyFreeItems = filterParams.isFree,
                        conditionTypes = filterParams.conditionTypes.map { it.apiCode }.toTypedArray(),
                        myUniversity = filterParams.myUniOnly
                ))
            }
            FilterParams.Type.GROUPS -> {
                Analytics.log(SearchGroupsEvent(
                        keyword = filterParams.keyword,
                        categoryId = filterParams.category?.id,
                        latitude = filterParams.location?.latitude,
                        longitude = filterParams.location?.longitude,
                        private = filterParams.privacyType == FilterParams.PrivacyType.PRIVATE,
                        public = filterParams.privacyType == FilterParams.PrivacyType.PUBLIC,
                        myUniversity = filterParams.myUniOnly
                ))
            }
            FilterParams.Type.USERS -> {
                Analytics.log(SearchUsersEvent(filterParams.keyword, myUniversity = filterParams.myUniOnly))
            }
        }
    }

    /**
     * Returns true after reporting cancel to the host.
     */
    override fun handleBackPress(): Boolean {
        navigable.searchResultsFragmentDidCancel(this)
        return true
    }

    @Parcelize
    data class Param(var filterParams: FilterParams) : Parcelable

}
