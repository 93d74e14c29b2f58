/*
 * Shows a home feed made of a search field, a row of category buttons and a vertical stack of
 * item, group and deal sections, all built from an app configuration fetched through the user
 * service. setupUI runs setupSections(false). On the first run no sections exist, so it shows the
 * loader, fetches the configuration and builds one FeedSectionView per configured section. On
 * later runs the kept section views are moved into the new layout and the scroll position saved in
 * onPause is restored. Pull-to-refresh discards them and fetches again. Taps are forwarded to the
 * Navigable host, and favourite broadcasts update items already on screen.
 */
package co.teltarex.co.fragment.feed

import android.content.IntentFilter
import android.os.Bundle
import android.view.ViewGroup
import android.widget.ImageView

import co.teltarex.co.Analytics
import co.teltarex.co.FeedEvent
import co.teltarex.co.R
import co.teltarex.co.adapter.base.BaseRecyclerAdapter
import co.teltarex.co.adapter.base.BaseShimmerRecyclerAdapter
import co.teltarex.co.adapter.base.ModelAdapterViews
import co.teltarex.co.broadcasts.FavoriteBroadcastReceiver
import co.teltarex.co.extension.colorFromAttrId
import co.teltarex.co.extension.dp
import co.teltarex.co.extension.setRightMargin
import co.teltarex.co.extension.stringFromResId
import co.teltarex.co.extension.style
import co.teltarex.co.extension.visibleOrGone
import co.teltarex.co.fragment.base.BaseFragment
import co.teltarex.co.fragment.base.INavigable
import co.teltarex.co.fragment.base.IPage
import co.teltarex.co.fragment.base.PageParams
import co.teltarex.co.manager.Manager
import co.teltarex.co.manager.interfaces.IUserManager
import co.teltarex.co.model.AppConfiguration
import co.teltarex.co.model.CountedDeals
import co.teltarex.co.model.CountedGroups
import co.teltarex.co.model.CountedItems
import co.teltarex.co.model.Deal
import co.teltarex.co.model.FeedConfiguration
import co.teltarex.co.model.FeedConfiguration.Section
import co.teltarex.co.model.FilterParams
import co.teltarex.co.model.Group
import co.teltarex.co.model.Item
import co.teltarex.co.model.Response
import co.teltarex.co.model.interfaces.IHasId
import co.teltarex.co.net.Service
import co.teltarex.co.net.abstract_.IUniversalService
import co.teltarex.co.net.abstract_.IUserService
import co.teltarex.co.view.ActionBarParams
import co.teltarex.co.view.FeedSectionView
import co.teltarex.co.view.Widget
import co.teltarex.co.view.input.InputView

import kotlinx.android.synthetic.main.fragment_feed.*

class FeedFragment : BaseFragment<FeedFragment.Navigable, Unit>(), IPage {

    override val layoutResourceId = R.layout.fragment_feed

    override val actionBarParams by lazy {
        ActionBarParams(
            null,
            centerImage = ActionBarParams.Image(R.drawable.ic_logo_full)
        )
    }

    override val pageParams = PageParams(this, true)

    override val nonSignedUserAccessAllowed = true

    // Callbacks the host implements; the fragment never navigates by itself, and every search,
    // filter and selection goes through one of these.
    interface Navigable : INavigable {
        fun feedFragmentDidSearch(feedFragment: FeedFragment)
        fun feedFragmentDidFilter(feedFragment: FeedFragment, filterParams: FilterParams)
        fun feedFragmentDidSelectItem(feedFragment: FeedFragment, itemId: String)
        fun feedFragmentDidSelectDeal(feedFragment: FeedFragment, dealId: String)
        fun feedFragmentDidSelectGroup(feedFragment: FeedFragment, groupId: String)
    }

    private val userManager: IUserManager = Manager.get(IUserManager::class.java)
    private val userService by lazy { Service.get(IUserService::class.java) }
    private val universalService by lazy { Service.get(IUniversalService::class.java) }
    // Cached app configuration, null until the first fetch returns; setupSections(false) uses it
    // to rebuild the category row without a new request.
    private var configuration: AppConfiguration? = null
    // Saved in onPause and applied after the section views are re-attached, so a rebuilt view
    // keeps its scroll offset.
    private var scrollPosition: Int = 0
    // Bound to onReceive, so favourite changes sent elsewhere reach the items already loaded in
    // the sections.
    private val broadcastReceiver = FavoriteBroadcastReceiver(::onReceive)
    // Section views that outlive the fragment's view hierarchy; they are cleared only on refresh,
    // and whether the list is empty decides if setupSections fetches the configuration.
    private val sections = mutableListOf<FeedSectionView<*, *>>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The receiver lives on the activity from onCreate to onDestroy, not with the view, so it
        // keeps updating sections while the view is rebuilt; the action string must match what
        // senders broadcast.
        val intentFilter = IntentFilter("co.teltarex.co.broadcasts.FavoriteBroadcastReceiver")
        requireActivity().registerReceiver(broadcastReceiver, intentFilter)
    }

    override fun onDestroy() {
        super.onDestroy()
        requireActivity().unregisterReceiver(broadcastReceiver)
    }

    override fun setupUI() {
        super.setupUI()
        setupSearch()
        setupSections(false)
        // A refresh goes through setupSections(true), which drops every section and category
        // button before fetching the configuration again.
        swipeRefreshLayout.setOnRefreshListener { setupSections(true) }
        swipeRefreshLayout.setColorSchemeColors(colorFromAttrId(R.attr.colorPrimary))
    }

    override fun onPause() {
        super.onPause()
        scrollPosition = scrollView.scrollY
    }

    override fun onThisAsPageSelected() {
        super.onThisAsPageSelected()
        Analytics.log(FeedEvent)
    }

    // Setup

    private fun setupSearch() {
        // The input is made non-focusable so that a tap opens the search screen through the host
        // instead of bringing up the keyboard here.
        vSearchField.findViewById<ImageView>(R.id.bSearch).visibleOrGone(true)
        vSearchField.findViewById<InputView>(R.id.vInput).etInput.hint = stringFromResId(R.string.feed_search_hint)
        vSearchField.findViewById<InputView>(R.id.vInput).etInput.isFocusable = false
        vSearchField.findViewById<InputView>(R.id.vInput).etInput.setOnClickListener {
            navigable.feedFragmentDidSearch(this)
        }
    }

    private fun setupCategories(title: String) {
        tvExplore.visibleOrGone(true)
        tvExplore.text = title
        // One button is appended per category, so the row must be emptied before a rebuild (as the
        // refresh path does) or buttons would repeat.
        userManager.categories.forEach { category ->
            val button = Widget.Paperclip.MaterialButton.createMedium(requireContext())
            // The existing params are wrapped in MarginLayoutParams so that a right margin can be
            // set on the button.
            button.layoutParams = ViewGroup.MarginLayoutParams(button.layoutParams)
            button.setRightMargin(8.dp)
            button.style(Widget.Paperclip.MaterialButton::tertiary)
            button.text = category.name
            button.setOnClickListener {
                // A category tap searches with an empty query and only that category as the
                // filter.
                search(FilterParams("", category = category))
            }
            llCategories.addView(button)
        }
    }

    private fun setupSections(refresh: Boolean) {
        // On refresh the views are detached and forgotten, so the request below builds completely
        // new sections.
        if (refresh) {
            llCategories.removeAllViews()
            sections.forEach {
                val parent = it.parent as ViewGroup
                parent.removeView(it)
            }
            sections.clear()
        } else {
            // Category buttons are not kept like sections, so they are rebuilt from the cached
            // configuration; on the very first run it is still null and nothing is added.
            configuration?.page?.sections?.filter { it.type == FeedConfiguration.Section.Type.CATEGORIES }?.forEach {
                setupCategories(it.data.title)
            }

            // Re-attach the already built sections instead of reloading them
            sections.forEach {
                // A section may still be attached to the old llFeed, and Android refuses to add a
                // view that already has a parent, so it is removed first.
                val parent = it.parent as ViewGroup
                parent.removeView(it)
                llFeed.addView(it)
            }

            // Posted so the scroll runs after layout, when the re-attached sections have their
            // height.
            scrollView.post { scrollView?.scrollTo(0, scrollPosition) }

            // Kept sections mean nothing needs loading; only an empty list falls through to the
            // fetch.
            if (sections.isNotEmpty()) return
        }

        loadingContainer.visibleOrGone(true, false)

        // On response the configuration is cached, the loader and the refresh spinner are hidden,
        // and the sections are built on the UI thread.
        userService.getConfiguration(safeResponse {
            configuration = it.app
            loadingContainer.visibleOrGone(false, false)
            swipeRefreshLayout.isRefreshing = false

            requireActivity().runOnUiThread {
                setupConfiguration(it.app)
            }
        })
    }

    // Sections are added to llFeed in configuration order. Each CATEGORIES section sets the
    // explore title and appends its buttons, and unknown types are skipped.
    internal fun setupConfiguration(configuration: AppConfiguration) {
        configuration.page.sections.forEach { section ->
            when (section.type) {
                Section.Type.ITEMS -> {
                    setupItemSection(section)
                }
                Section.Type.GROUPS -> {
                    setupGroupSection(section)
                }
                Section.Type.DEALS -> {
                    setupDealSection(section)
                }
                Section.Type.CATEGORIES -> {
                    setupCategories(section.data.title)
                }
                else -> Unit
            }
        }
    }

    // Drops at most one leading slash: "/items/top" becomes "items/top", and "//x" becomes "/x".
    // The query must not be empty, since first() throws on an empty string.
    private fun removeInitialSlash(query: String): String {
        return query.first().let { char ->
            if (char == '/') query.drop(1)
            else query
        }
    }

    // The adapter gets the section's count. Each bound item can be favourited only when the host's
    // login check allows it, and a tap reports the item id.
    private fun setupItemSection(section: Section) {
        val view = FeedSectionView<Item, ModelAdapterViews.EntityBoxItem>(requireContext())
        val selectedCount = section.data.count
        val adapter = BaseShimmerRecyclerAdapter(
            ModelAdapterViews.EntityBoxItem::class, { v: BaseRecyclerAdapter.BaseViewHolder<out ModelAdapterViews.EntityBoxItem>, item: Item, position: Int ->
                v.views.entity.set(item)
                v.views.entity.setIsFavouritable {
                    navigable.isRequiredUserLoginAccessEnabled()
                }
                v.views.entity.setClickable {
                    navigable.feedFragmentDidSelectItem(this, item.id)
                }
            }, selectedCount
        )

        // getData ignores its skip and count arguments and always asks for one page with limit set
        // to the section count. Configured query parameters are copied after that, so they can
        // override limit. Primitives become plain strings and other values become JSON text, so
        // {"sort":"new","tags":["a"]} gives sort=new and tags=["a"].
        view.setup(
            title = section.data.title,
            count = section.data.count,
            viewAll = section.data.viewAll,
            adapter = adapter,
            onShowAll = {
                section.filter?.also { search(it) }
            },
            getData = { skip, count, response ->
                val params = hashMapOf<String, String>()
                params["limit"] = section.data.count.toString()
                section.data.queryParameters?.asJsonObject?.let { jsonObject ->
                    jsonObject.keySet().forEach { key ->
                        params[key] = jsonObject.get(key).let { if (it.isJsonPrimitive) it.asString else it.toString() }
                    }
                }
                val query = removeInitialSlash(section.data.query)
                universalService.get(query, params, CountedItems::class.java, response)
            }
        )

        // Both lists get the view in the same order; the sections list is what re-attachment and
        // onReceive walk through.
        sections.add(view)
        llFeed.addView(view)
    }

    private fun setupDealSection(section: Section) {
        // Built like the item section, but deals have no favourite toggle.
        val view = FeedSectionView<Deal, ModelAdapterViews.EntityBoxDeal>(requireContext())
        val selectedCount = section.data.count
        val adapter = BaseShimmerRecyclerAdapter(
            ModelAdapterViews.EntityBoxDeal::class, { v: BaseRecyclerAdapter.BaseViewHolder<out ModelAdapterViews.EntityBoxDeal>, deal: Deal, position: Int ->
                v.views.entity.set(deal)
                v.views.entity.setClickable {
                    navigable.feedFragmentDidSelectDeal(this, deal.id)
                }
            }, selectedCount
        )

        // Because the wrapper sets total to the number of deals returned, total never exceeds the
        // requested limit. For example, 5 deals give a total of 5.
        view.setup(
            title = section.data.title,
            count = section.data.count,
            viewAll = section.data.viewAll,
            adapter = adapter,
            onShowAll = {
                section.filter?.also { search(it) }
            },
            getData = { skip, count, response ->
                val params = hashMapOf<String, String>()
                params["limit"] = section.data.count.toString()
                section.data.queryParameters?.asJsonObject?.let { jsonObject ->
                    jsonObject.keySet().forEach { key ->
                        params[key] = jsonObject.get(key).let { if (it.isJsonPrimitive) it.asString else it.toString() }
                    }
                }
                val query = removeInitialSlash(section.data.query)
                // Deals come as a plain array and are wrapped into counted data
                universalService.get(
                    query,
                    params,
                    Array<Deal>::class.java,
                    Response({ response.onResponse(CountedDeals().apply { data = it.toList(); total = data.size }) }, {
                        // Errors from the array request are passed to the section's response
                        // unchanged.
                        response.onError(it)
                    })
                )
            }
        )

        sections.add(view)
        llFeed.addView(view)
    }

    private fun setupGroupSection(section: Section) {
        // Built like the item section, with CountedGroups as the response type and no favourite
        // toggle.
        val view = FeedSectionView<Group, ModelAdapterViews.EntityBoxGroup>(requireContext())
        val selectedCount = section.data.count
        val adapter = BaseShimmerRecyclerAdapter(
            ModelAdapterViews.EntityBoxGroup::class, { v: BaseRecyclerAdapter.BaseViewHolder<out ModelAdapterViews.EntityBoxGroup>, group: Group, position: Int ->
                v.views.entity.set(group)
                v.views.entity.setClickable {
                    navigable.feedFragmentDidSelectGroup(this, group.id)
                }
            }, selectedCount
        )

        view.setup(
            title = section.data.title,
            count = section.data.count,
            viewAll = section.data.viewAll,
            adapter = adapter,
            onShowAll = {
                section.filter?.also { search(it) }
            },
            getData = { skip, count, response ->
                val params = hashMapOf<String, String>()
                params["limit"] = section.data.count.toString()
                section.data.queryParameters?.asJsonObject?.let { jsonObject ->
                    jsonObject.keySet().forEach { key ->
                        params[key] = jsonObject.get(key).let { if (it.isJsonPrimitive) it.asString else it.toString() }
                    }
                }
                val query = removeInitialSlash(section.data.query)
                universalService.get(query, params, CountedGroups::class.java, response)
            }
        )

        sections.add(view)
        llFeed.addView(view)
    }

    // Used by the category buttons and by each section's show-all action.
    internal fun search(filterParams: FilterParams) {
        navigable.feedFragmentDidFilter(this, filterParams)
    }

    // Every adapter entry is cast to IHasId to match the id, but only Item entries are updated,
    // since deals and groups map to null. The adapter is redrawn only when the flag changes. For
    // example, item "42" stored as not favourite gets ("42", true), is set to true, and its
    // section is notified.
    private fun onReceive(itemId: String, favourite: Boolean) {
        sections.forEach { view ->
            var notify = false
            view.adapter?.data?.filter { (it as IHasId).id == itemId }?.map { it as? Item }?.forEach { item ->
                notify = item?.isFavourite != favourite
                item?.isFavourite = favourite
            }
            if (notify) view.adapter?.notifyDataSetChanged()
        }
    }
}
