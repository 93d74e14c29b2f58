/*
 * Runs the search screen from the toolbar's search text. Empty text shows recent searches,
 * featured items and recommended groups; non-empty text runs one combined search after a typing
 * pause and shows up to three items, groups and users. Text changes go through onSearchChange,
 * which updates headers, footers and section visibility at once and schedules search(). Results
 * arrive in didGetItems, didGetGroups and didGetUsers, which refill the adapters and switch each
 * footer into its empty or non-empty state. userInput is the shared state: it survives recreation,
 * is read by the click lambdas when they fire and is used to drop stale responses, while every
 * navigation goes out through the Navigable callbacks.
 */
package co.teltarex.co.fragment.feed.search

import android.os.Bundle
import android.os.Handler
import android.os.Parcelable
import android.text.Spannable
import android.text.SpannableString
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import co.teltarex.co.R
import co.teltarex.co.adapter.SearchResultsGroupsAdapter
import co.teltarex.co.adapter.SearchResultsItemsAdapter
import co.teltarex.co.adapter.SearchResultsUsersAdapter
import co.teltarex.co.adapter.base.BaseRecyclerAdapter
import co.teltarex.co.adapter.base.ModelAdapterViews
import co.teltarex.co.adapter.decorators.VerticalSpacingDecorator
import co.teltarex.co.extension.colorFromAttrId
import co.teltarex.co.extension.setColor
import co.teltarex.co.extension.stringFromResId
import co.teltarex.co.extension.visibleOrGone
import co.teltarex.co.fragment.base.BaseFragment
import co.teltarex.co.fragment.base.INavigable
import co.teltarex.co.manager.Manager
import co.teltarex.co.manager.interfaces.IUserManager
import co.teltarex.co.model.CountedGroups
import co.teltarex.co.model.FilterParams
import co.teltarex.co.model.Group
import co.teltarex.co.model.Item
import co.teltarex.co.model.RecentSearch
import co.teltarex.co.model.User
import co.teltarex.co.model.algolia.AlgoliaSearchAllResult
import co.teltarex.co.model.interfaces.IHasId
import co.teltarex.co.net.Service
import co.teltarex.co.net.abstract_.IGroupService
import co.teltarex.co.net.abstract_.IItemService
import co.teltarex.co.view.ActionBarParams

import com.wang.avi.AVLoadingIndicatorView

import kotlinx.android.parcel.Parcelize

class SearchFragment: BaseFragment<SearchFragment.Navigable, SearchFragment.Param>() {

    /**
     * Callbacks the host implements; the fragment never navigates by itself, it only reports
     * closing, a submitted search with its FilterParams, or the id of a tapped result.
     */
    interface Navigable: INavigable {
        fun searchFragmentDidClose(searchFragment: SearchFragment)
        fun searchFragmentDidSearch(searchFragment: SearchFragment, filterParams: FilterParams)
        fun searchFragmentDidSelectItem(searchFragment: SearchFragment, itemId: String)
        fun searchFragmentDidSelectGroup(searchFragment: SearchFragment, groupId: String)
        fun searchFragmentDidSelectUser(searchFragment: SearchFragment, userId: String)
    }

    /**
     * False because setupUI pushes actionBarParams to the toolbar itself, after the search text
     * has been set.
     */
    override var updateToolbarOnViewCreated: Boolean = false
    /**
     * True when the screen opened with non-empty text; submitting from the keyboard then reuses
     * the user manager's recent filter type instead of ITEMS. It is set only in setupUI, so typing
     * does not reset it.
     */
    private var useCachedRecentFilterType: Boolean = false
    /**
     * The current search text. Every lambda below reads it when it runs, not when it was created,
     * so footers and "view all" always search the latest text.
     */
    private var userInput: String = ""

    /**
     * Built during construction, when userInput is still empty; setupSearch later writes the real
     * text into search.text. The submit lambda sends a FilterParams search, and the change lambda
     * forwards each edit to onSearchChange.
     */
    override val actionBarParams: ActionBarParams = ActionBarParams(
        rightText = ActionBarParams.Text(
            stringFromResId(R.string.cancel),
            fontResId = R.font.sofia_pro_regular,
            onClick = { navigable.searchFragmentDidClose(this) }
        ),
        search = ActionBarParams.Search(
            userInput,
            stringFromResId(R.string.search_results_hint),
            true,
            { goToResults(FilterParams(
                keyword = userInput,
                type = if(useCachedRecentFilterType) userManager.recentSearchFilterType else FilterParams.Type.ITEMS
            )) },
            { onSearchChange(it) },
            null
        )
    )

    override val nonSignedUserAccessAllowed: Boolean = true

    /**
     * Launch argument; a null keyword opens the screen with empty text.
     */
    @Parcelize
    data class Param(
        val keyword: String? = null
    ) : Parcelable

    /**
     * Lazy, so the manager and services are looked up on first use rather than when the fragment
     * is created.
     */
    private val userManager: IUserManager by lazy { Manager.get(IUserManager::class.java) }
    private val itemService: IItemService by lazy { Service.get(IItemService::class.java) }
    private val groupService: IGroupService by lazy { Service.get(IGroupService::class.java) }
    /**
     * Caches the first non-empty featured or recommended result, so clearing the text again reuses
     * it without a network call.
     */
    private var featuredItems: List<Item> = emptyList()
    private var recommendedGroups: List<Group> = emptyList()
    /**
     * The three result adapters share onClick, which routes by model type.
     */
    private val searchItemsAdapter: SearchResultsItemsAdapter = SearchResultsItemsAdapter(
        onClick = { onClick(it)}
    )
    private val searchGroupsAdapter: SearchResultsGroupsAdapter = SearchResultsGroupsAdapter(
        onClick = { onClick(it)}
    )

    private val searchUsersAdapter: SearchResultsUsersAdapter = SearchResultsUsersAdapter(
            onClick = { onClick(it)}
    )
    /**
     * Read again from the user manager on every access, so each use sees the current recent-search
     * list.
     */
    private val recentSearch: List<FilterParams>
        get() = userManager.recentSearch

    /**
     * Seeded with the recent searches at construction, but setupUI clears and reloads it, so the
     * construction-time list is only a starting value.
     */
    private val searchRecentAdapter: BaseRecyclerAdapter<RecentSearch, ModelAdapterViews.SearchTextResult> =
            BaseRecyclerAdapter(
                    ModelAdapterViews.SearchTextResult::class,
                    { viewHolder, model, index -> setRecentRow(viewHolder, model, index)
                    }, recentSearch.map { RecentSearch(it) }
            )
    /**
     * Used both as the request limit and as a take() cap on each result list, so no section shows
     * more than three rows.
     */
    private val resultsLimit: Int = 3
    /**
     * Created with no looper argument, so it posts to the looper of the thread that constructs the
     * fragment.
     */
    private val typingDelayHandler: Handler = Handler()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Text restored after recreation wins over the launch keyword, so edits made before a
        // rotation are kept.
        if (savedInstanceState != null) {
            userInput = savedInstanceState.getString("userInput", "")
        } else {
            // Needs param to be set when there is no saved state; a missing param throws here.
            userInput = param!!.keyword ?: ""
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putString("userInput", userInput)
        super.onSaveInstanceState(outState)
    }

    /**
     * Runnables posted with postDelayed carry what 0, so removeMessages(0) drops any pending
     * search before the fragment pauses.
     */
    override fun onPause() {
        super.onPause()
        typingDelayHandler.removeMessages(0)
    }

    /**
     * Rebuilds the screen from userInput: reloads recent searches, wires the sections, searches
     * only on the first setup, then pushes the toolbar.
     */
    override fun setupUI() {
        super.setupUI()
        // For example, opening with keyword "lamp" sets this to true; opening empty sets it to
        // false.
        useCachedRecentFilterType = userInput.isNotEmpty()
        // Clearing before addData keeps a repeated setupUI from showing each recent search twice.
        searchRecentAdapter.clearData()
        searchRecentAdapter.addData(recentSearch.map { RecentSearch(it) }, false)
        setupSearch()
        if (initialSetup) {
            search()
        }
        baseActivity.updateToolbar(actionBarParams)
        // Hides the toolbar's left image after updateToolbar has run.
        baseActivity.toolbar?.findViewById<ImageView>(R.id.ivLeft)?.visibleOrGone(false)

    }

    /**
     * Wires the items, groups and users sections the same way: list adapter and layout, a "view
     * all" header link and a footer, both opening full results of that section's type.
     */
    private fun setupSearch() {
        // Sets the restored or launch text into the toolbar, which actionBarParams did not have
        // when it was built.
        actionBarParams.search!!.text = userInput
        baseActivity.updateToolbar(actionBarParams)

        requireView().findViewById<RecyclerView>(R.id.rvRecentSearch).adapter = searchRecentAdapter
        requireView().findViewById<RecyclerView>(R.id.rvRecentSearch).layoutManager = LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.rvRecentSearch).isNestedScrollingEnabled = false
        requireView().findViewById<RecyclerView>(R.id.rvRecentSearch).addItemDecoration(VerticalSpacingDecorator())

        // Defined once and shared by the header link and the footer, so both send the same ITEMS
        // search with the text current at tap time.
        val searchItems: () -> Unit = {
                goToResults(FilterParams(
                    keyword = userInput,
                    type = FilterParams.Type.ITEMS
                ))
        }
        requireView()
            .findViewById<View>(R.id.vItemSearch)
            .findViewById<RecyclerView>(R.id.recyclerView)
            .adapter = searchItemsAdapter
        requireView()
            .findViewById<View>(R.id.vItemSearch)
            .findViewById<RecyclerView>(R.id.recyclerView)
            .layoutManager = LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)

        requireView()
            .findViewById<View>(R.id.vItemSearch)
            .findViewById<View>(R.id.vHeader)
            .findViewById<TextView>(R.id.tvViewAll)
            .setOnClickListener { searchItems() }

        requireView()
            .findViewById<View>(R.id.vItemSearch)
            .findViewById<View>(R.id.vFooter)
            .findViewById<ImageView>(R.id.ivImage)
            .setImageResource(R.drawable.ic_item_circle)

        requireView()
            .findViewById<View>(R.id.vItemSearch)
            .findViewById<View>(R.id.vFooter)
            .setOnClickListener { searchItems() }

        val searchGroups: () -> Unit = {
            goToResults(FilterParams(
                keyword = userInput,
                type = FilterParams.Type.GROUPS
            ))
        }

        requireView()
            .findViewById<View>(R.id.vGroupSearch)
            .findViewById<RecyclerView>(R.id.recyclerView)
            .adapter = searchGroupsAdapter
        requireView()
            .findViewById<View>(R.id.vGroupSearch)
            .findViewById<RecyclerView>(R.id.recyclerView)
            .layoutManager = LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)

        requireView()
            .findViewById<View>(R.id.vGroupSearch)
            .findViewById<View>(R.id.vHeader)
            .findViewById<TextView>(R.id.tvViewAll)
            .setOnClickListener { searchGroups() }

        requireView()
            .findViewById<View>(R.id.vGroupSearch)
            .findViewById<View>(R.id.vFooter)
            .findViewById<ImageView>(R.id.ivImage)
            .setImageResource(R.drawable.ic_groups_circle)

        requireView()
            .findViewById<View>(R.id.vGroupSearch)
            .findViewById<View>(R.id.vFooter)
            .setOnClickListener { searchGroups() }

        val searchUsers: () -> Unit = {
            goToResults(FilterParams(
                keyword = userInput,
                type = FilterParams.Type.USERS
            ))
        }

        requireView()
            .findViewById<View>(R.id.vUsersSearch)
            .findViewById<RecyclerView>(R.id.recyclerView)
            .adapter = searchUsersAdapter
        requireView()
            .findViewById<View>(R.id.vUsersSearch)
            .findViewById<RecyclerView>(R.id.recyclerView)
            .layoutManager = LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)

        requireView()
            .findViewById<View>(R.id.vUsersSearch)
            .findViewById<View>(R.id.vHeader)
            .findViewById<TextView>(R.id.tvViewAll)
            .setOnClickListener { searchUsers() }

        // Only the users header gets its title here; items and groups titles depend on the text
        // and are set in updateSearchSectionsHeaders.
        requireView()
            .findViewById<View>(R.id.vUsersSearch)
            .findViewById<View>(R.id.vHeader)
            .findViewById<TextView>(R.id.tvHeader).text = stringFromResId(R.string.search_fragment_users)

        requireView()
            .findViewById<View>(R.id.vUsersSearch)
            .findViewById<View>(R.id.vFooter)
            .findViewById<ImageView>(R.id.ivImage)
            .setImageResource(R.drawable.ic_user_circle)

        requireView()
            .findViewById<View>(R.id.vUsersSearch)
            .findViewById<View>(R.id.vFooter)
            .setOnClickListener { searchUsers() }

        // Puts headers, footers and visibility in their pre-result state for the current text;
        // results later update the footers.
        updateSearchSectionsHeaders(userInput)
        updateSearchSectionFooters(userInput)
        setupListVisibilities(userInput.isNotEmpty())
    }

    /**
     * Empty text shows the featured and recommended titles; any other text shows the search-result
     * titles.
     */
    private fun updateSearchSectionsHeaders(searchInput: String) {
        requireView()
            .findViewById<View>(R.id.vItemSearch)
            ?.findViewById<View>(R.id.vHeader)
            ?.findViewById<TextView>(R.id.tvHeader)
            ?.text = if (searchInput.isEmpty()) stringFromResId(R.string.search_fragment_items_featured) else stringFromResId(R.string.search_fragment_items_header)

        requireView()
            .findViewById<View>(R.id.vGroupSearch)
            ?.findViewById<View>(R.id.vHeader)
            ?.findViewById<TextView>(R.id.tvHeader)
            ?.text = if (searchInput.isEmpty()) stringFromResId(R.string.search_fragment_groups_recommended) else stringFromResId(R.string.search_fragment_groups_header)
    }

    /**
     * Applies the same footer state to all three sections; leaving isEmpty null gives the state
     * before any result arrives.
     */
    private fun updateSearchSectionFooters(searchInput: String, isEmpty: Boolean? = null) {
        updateSearchSectionFooter(FilterParams.Type.ITEMS, searchInput, isEmpty)
        updateSearchSectionFooter(FilterParams.Type.GROUPS, searchInput, isEmpty)
        updateSearchSectionFooter(FilterParams.Type.USERS, searchInput, isEmpty)
    }

    /**
     * isEmpty has three states. null means no result yet: the footer shows the "search for" text
     * with userInput and is visible only for non-empty text. true means no results: secondary
     * color, hidden icon, disabled footer and the empty text. false means results exist: primary
     * color, icon shown and footer enabled, with its text and visibility left as they were.
     */
    private fun updateSearchSectionFooter(type: FilterParams.Type, searchInput: String, isEmpty: Boolean? = null) {
        val footer = when(type) {
            FilterParams.Type.ITEMS -> this.requireView()
                    .findViewById<View>(R.id.vItemSearch)
                    ?.findViewById<View>(R.id.vFooter)
            FilterParams.Type.GROUPS -> this.requireView()
                    .findViewById<View>(R.id.vGroupSearch)
                    ?.findViewById<View>(R.id.vFooter)
            FilterParams.Type.USERS -> this.requireView()
                    .findViewById<View>(R.id.vUsersSearch)
                    ?.findViewById<View>(R.id.vFooter)
        }

        // Only an explicit true dims the text; null and false both use the primary color.
        footer?.findViewById<TextView>(R.id.tvText)
                ?.setTextColor(
                         if (isEmpty == true) {
                             colorFromAttrId(R.attr.textColorSecondary)
                         } else {
                             colorFromAttrId(R.attr.textColorPrimary)
                         }
                )
        footer?.findViewById<ImageView>(R.id.ivImage)
                ?.visibleOrGone(isEmpty != true)
        // A disabled footer does not take taps, so an empty section cannot open a full search.
        footer?.isEnabled = (isEmpty != true)
        if (isEmpty != null) {
            if (isEmpty) {
                val text = when (type) {
                    FilterParams.Type.ITEMS -> stringFromResId(R.string.search_items_empty)
                    FilterParams.Type.GROUPS -> stringFromResId(R.string.search_groups_empty)
                    FilterParams.Type.USERS -> stringFromResId(R.string.search_users_empty)
                }
                footer?.findViewById<TextView>(R.id.tvText)?.text = text
            }
        } else {
            // Formats with the field userInput, not searchInput. For example, typing "cat" shows
            // the "search for cat" footer for each section until results arrive.
            val text = when (type) {
                FilterParams.Type.ITEMS -> stringFromResId(R.string.search_fragment_items_footer, userInput)
                FilterParams.Type.GROUPS -> stringFromResId(R.string.search_fragment_groups_footer, userInput)
                FilterParams.Type.USERS -> stringFromResId(R.string.search_fragment_users_footer, userInput)
            }
            // Visibility changes only in the null state, so a later true or false result keeps the
            // footer as it was.
            footer?.visibleOrGone(searchInput.isNotEmpty())
            footer?.findViewById<TextView>(R.id.tvText)?.text = text
        }
    }

    override val layoutResourceId = R.layout.fragment_search

    /**
     * Binds one recent-search row: the keyword and its section name in one line, with the keyword
     * colored as primary text.
     */
    private fun setRecentRow(holder: BaseRecyclerAdapter.BaseViewHolder<out ModelAdapterViews.SearchTextResult>, model: RecentSearch, index: Int) {

        val keyword = model.filterParams.keyword
        val typeString = when (model.filterParams.type) {
            FilterParams.Type.ITEMS -> stringFromResId(R.string.search_recent_in_items)
            FilterParams.Type.GROUPS -> stringFromResId(R.string.search_recent_in_groups)
            FilterParams.Type.USERS -> stringFromResId(R.string.search_recent_in_users)
        }
        // For example, keyword "chair" with type GROUPS fills the search_recent_in template with
        // "chair" and the groups section name.
        val line1 = stringFromResId(R.string.search_recent_in, keyword, typeString)
        val spannable: Spannable = SpannableString(line1)
                .setColor(keyword, colorFromAttrId(R.attr.textColorPrimary))
        holder.views.text.text = spannable

        // userInput is set before navigating so the stored keyword is the current text if the host
        // returns to this screen. The row's own type is sent, not ITEMS.
        holder.views.rootView.setOnClickListener {
            userInput = model.filterParams.keyword
            goToResults(
                filterParams = model.filterParams
            )
        }
    }

    /**
     * Called for each toolbar text change. The UI is updated at once so headers and footers match
     * the text, while the network search waits.
     */
    private fun onSearchChange(newPhrase: String) {
        // Identical text does not update the UI or reschedule a search.
        if (newPhrase == userInput) {
            return
        }
        userInput = newPhrase
        updateSearchSectionsHeaders(newPhrase)
        updateSearchSectionFooters(userInput)
        setupListVisibilities(userInput.isNotEmpty())
        // Wait for typing to pause before searching; an emptied field searches at once
        val delay = if (newPhrase.isEmpty()) 0L else 750L
        // Drops the pending search first, so each keystroke restarts the wait and only the last
        // text is searched.
        typingDelayHandler.removeMessages(0)
        typingDelayHandler.postDelayed(
                {
                    search()
                },
                delay
        )
    }

    /**
     * Empty text loads featured items and recommended groups, the users section being hidden then;
     * other text runs the combined search.
     */
    private fun search() {
        if (userInput.isEmpty()) {
            getFeaturedItems()
            getRecommendedGroups()
        } else {
            getData(userInput)
        }
    }

    /**
     * Shows a loading spinner in all three headers, runs one searchAll call capped at resultsLimit
     * and hides the spinners when the response arrives, stale or not.
     */
    private fun getData(keyword: String) {
        requireView()
            .findViewById<View>(R.id.vItemSearch)
            ?.findViewById<View>(R.id.vHeader)
            ?.findViewById<AVLoadingIndicatorView>(R.id.loading)
            ?.visibleOrGone(true)

        requireView()
            .findViewById<View>(R.id.vGroupSearch)
            ?.findViewById<View>(R.id.vHeader)
            ?.findViewById<AVLoadingIndicatorView>(R.id.loading)
            ?.visibleOrGone(true)

        requireView()
            .findViewById<View>(R.id.vUsersSearch)
            ?.findViewById<View>(R.id.vHeader)
            ?.findViewById<AVLoadingIndicatorView>(R.id.loading)
            ?.visibleOrGone(true)

        // The response is wrapped in safeResponse, as every service callback here is.
        itemService.searchAll(
            keyword, resultsLimit, false,
            safeResponse { resultsData: AlgoliaSearchAllResult ->
                requireView()
                    .findViewById<View>(R.id.vItemSearch)
                    ?.findViewById<View>(R.id.vHeader)
                    ?.findViewById<AVLoadingIndicatorView>(R.id.loading)
                    ?.visibleOrGone(false)

                requireView()
                    .findViewById<View>(R.id.vGroupSearch)
                    ?.findViewById<View>(R.id.vHeader)
                    ?.findViewById<AVLoadingIndicatorView>(R.id.loading)
                    ?.visibleOrGone(false)

                requireView()
                    .findViewById<View>(R.id.vUsersSearch)
                    ?.findViewById<View>(R.id.vHeader)
                    ?.findViewById<AVLoadingIndicatorView>(R.id.loading)
                    ?.visibleOrGone(false)

                // A response for text that is no longer in the field is dropped.
                if (keyword != userInput) return@safeResponse
                // The boolean false keeps search results out of the featured and recommended
                // caches.
                didGetItems(resultsData.items.take(resultsLimit).map { it.convertFromAlgolia() }, false)
                didGetGroups(resultsData.groups.take(resultsLimit).map { it.convertFromAlgolia() }, false)
                didGetUsers(resultsData.users.take(resultsLimit).map { it.convertFromAlgolia() })
            }
        )
    }

    /**
     * Uses the cache when it holds items; an empty response is not cached, so the next call
     * fetches again.
     */
    private fun getFeaturedItems() {
        if (featuredItems.isNotEmpty()) {
            didGetItems(featuredItems, true)
        } else {
            itemService.getFeaturedItems(
                limit = resultsLimit,
                response = safeResponse { items: List<Item> ->
                    didGetItems(items, true)
                }
            )
        }
    }

    /**
     * Fills the items section and sets its footer from the count. For example, an empty search
     * result shows the empty-items text and disables the footer.
     */
    private fun didGetItems(items: List<Item>, featured: Boolean) {
        if (featured) {
            this.featuredItems = items
        }
        requireView()
            .findViewById<View>(R.id.vItemSearch)
            ?.findViewById<View>(R.id.vHeader)
            ?.findViewById<AVLoadingIndicatorView>(R.id.loading)
            ?.visibleOrGone(false)
        // Clearing before addData replaces rows rather than adding to what an earlier search left.
        searchItemsAdapter.clearData()
        searchItemsAdapter.addData(items, false)
        updateSearchSectionFooter(FilterParams.Type.ITEMS, userInput, items.isEmpty())
    }

    /**
     * Same caching as getFeaturedItems: a non-empty group list is reused, an empty one is fetched
     * again.
     */
    private fun getRecommendedGroups() {
        if (recommendedGroups.isNotEmpty()) {
            didGetGroups(recommendedGroups, true)
        } else {
            // Always the first page (skip 0) with at most resultsLimit groups.
            groupService.getFeaturedGroups(
                    skip = 0,
                    limit = resultsLimit,
                    response = safeResponse { data: CountedGroups ->
                        didGetGroups(data.data, true)
                    }
            )
        }
    }

    /**
     * Unlike didGetItems, this leaves the groups header spinner as it is.
     */
    private fun didGetGroups(groups: List<Group>, recommended: Boolean) {
        if (recommended) {
            this.recommendedGroups = groups
        }
        searchGroupsAdapter.clearData()
        searchGroupsAdapter.addData(groups, false)
        updateSearchSectionFooter(FilterParams.Type.GROUPS, userInput, groups.isEmpty())
    }

    /**
     * Users are never cached; they appear only for non-empty text.
     */
    private fun didGetUsers(users: List<User>) {
        searchUsersAdapter.clearData()
        searchUsersAdapter.addData(users, false)
        updateSearchSectionFooter(FilterParams.Type.USERS, userInput, users.isEmpty())
    }

    /**
     * The argument is whether there is search text. Recent searches show only when some exist and
     * the text is empty; the users section only with text; the groups "view all" link only without
     * text.
     */
    private fun setupListVisibilities(searchKeyword: Boolean) {
        requireView()
            .findViewById<TextView>(R.id.tvRecentSearches)
            ?.visibleOrGone(recentSearch.isNotEmpty() && !searchKeyword)

        requireView()
            .findViewById<RecyclerView>(R.id.rvRecentSearch)
            ?.visibleOrGone(recentSearch.isNotEmpty() && !searchKeyword)

        requireView()
            .findViewById<View>(R.id.vUsersSearch)
            ?.visibleOrGone(searchKeyword)

        requireView()
            .findViewById<View>(R.id.vGroupSearch)
            ?.findViewById<TextView>(R.id.tvViewAll)
            ?.visibleOrGone(!searchKeyword)

    }

    /**
     * Routing is by runtime type: Item and Group have their own callbacks, and any other IHasId is
     * reported as a user id.
     */
    private fun onClick(model: IHasId) {
        if (model is Item) {
            navigable.searchFragmentDidSelectItem(this, model.id)
        } else if (model is Group) {
            navigable.searchFragmentDidSelectGroup(this, model.id)
        } else {
            navigable.searchFragmentDidSelectUser(this, model.id)
        }
    }

    /**
     * The single exit for full-result searches: submit, "view all", footers and recent rows all
     * come through here.
     */
    private fun goToResults(filterParams: FilterParams) {
        navigable.searchFragmentDidSearch(
            this,
            filterParams
            )

    }

    /**
     * Asks the host to close the screen and always returns true.
     */
    override fun handleBackPress(): Boolean {
        navigable.searchFragmentDidClose(this)
        return true
    }

}
