/*
 * Shows the buyer's offers as a tabbed pager of offer lists (active, accepted, declined, plus
 * completed only when payments are enabled), each tab carrying a count text. setupUI jumps once to
 * a requested tab and hands this fragment to every list page as its TradingCountsUpdatable.
 * updateCounts runs whenever this page is selected, or when a list page asks for it. It fetches
 * the buying counts and writes them into each page's tab description. Tab ordinals are used as
 * page positions throughout, so the enum order must match createPage.
 */
package co.teltarex.co.fragment.trading.trading

import android.os.Parcelable
import co.teltarex.co.R
import co.teltarex.co.extension.stringFromResId
import co.teltarex.co.extension.toMaxString
import co.teltarex.co.fragment.base.BaseViewPagerFragment
import co.teltarex.co.fragment.base.INavigable
import co.teltarex.co.fragment.base.IPage
import co.teltarex.co.manager.Manager
import co.teltarex.co.manager.interfaces.IUserManager
import co.teltarex.co.net.Service
import co.teltarex.co.net.abstract_.IOfferService
import co.teltarex.co.utils.Navigation
import co.teltarex.co.view.ActionBarParams
import co.teltarex.co.view.PaperclipViewPager
import co.teltarex.co.fragment.base.PageParams
import kotlinx.android.parcel.Parcelize

class TradingBuyingFragment : BaseViewPagerFragment<TradingBuyingFragment.Navigable, TradingBuyingFragment.Param>(), IPage, TradingCountsUpdatable {
    private val offerService = Service.get(IOfferService::class.java)
    private val userManager = Manager.get(IUserManager::class.java)

    /**
     * The constants' order must match page order because ordinals index the pager in setupUI,
     * updateCounts and createPage. COMPLETED stays last so it is the page dropped when pageCount
     * is 3.
     */
    enum class Tab {
        ACTIVE,
        ACCEPTED,
        DECLINED,
        COMPLETED
    }

    /**
     * tab is a one-shot request: setupUI sets it back to null after using it, so a later setupUI
     * with the same Param keeps the current page.
     */
    @Parcelize
    data class Param(
            var tab: Tab? = null
    ) : Parcelable

    interface Navigable : INavigable, TradingOffersListFragment.Navigable {

    }

    override val tabScrollState: TabScrollState get() = TabScrollState.DISABLED_EXPANDED

    /**
     * Actionbar
     */
    override val actionBarParams = ActionBarParams(
            stringFromResId(R.string.trading_buying_title)
    )

    /**
     * Page
     */
    override val pageParams = PageParams(
            this,
            stringFromResId(R.string.trade_buying_tab_main)
    )

    /**
     * Pages
     */
    override val pageCount = if (userManager.paymentsEnabled) 4 else 3
    override val tabType get() = TabType.SMALL
    override val tabAlignment: TabAlignment
        get() = TabAlignment.CENTERED

    override fun setupUI() {
        super.setupUI()

        // Going to tab if needed
        param?.tab?.let {
            // view!! requires the view to exist here. Ordinal 3 (COMPLETED) only has a page when
            // payments are enabled.
            view!!.findViewById<PaperclipViewPager>(R.id.viewPager).currentItem = it.ordinal
            param?.tab = null
        }

        // Setting updatable for all pages
        pages.filterIsInstance<TradingOffersListFragment>()
                .forEach {
                    // Lets each list page ask this fragment to refresh every tab's count, not just
                    // its own.
                    it.tradingCountsUpdatable = this
                }
    }

    override fun updateCounts() {
        if (!accessAllowed) {
            return
        }

        offerService.getBuyingCount(safeResponse { buyingCount ->
            // The counts can arrive after this page's view is gone (a trade's congratulation screen replaced it).
            view ?: return@safeResponse
            // Passed as the limit to toMaxString for every tab's count.
            val maxCount = 9
            pages[Tab.ACTIVE.ordinal].pageParams.tabDescriptionText = buyingCount.totalActiveOffers.toMaxString(maxCount)
            pages[Tab.ACCEPTED.ordinal].pageParams.tabDescriptionText = buyingCount.totalWonOffers.toMaxString(maxCount)
            pages[Tab.DECLINED.ordinal].pageParams.tabDescriptionText = buyingCount.totalDeclinedOffers.toMaxString(maxCount)
            // getOrNull because with payments disabled pageCount is 3, so there is no page at
            // index 3 and a plain index would throw.
            pages.getOrNull(Tab.COMPLETED.ordinal)?.pageParams?.tabDescriptionText = buyingCount.totalCompletedOffers.toMaxString(maxCount)
        })
    }

    override fun onThisAsPageSelected() {
        super.onThisAsPageSelected()

        // Counts are refetched each time the user switches to this page, so they are not cached
        // between visits.
        updateCounts()
    }

    /**
     * Positions 0–2 map to their named tabs; any other position, including 3, yields the completed
     * list.
     */
    override fun createPage(position: Int): IPage {
        return when (position) {
            Tab.ACTIVE.ordinal -> Navigation.createBaseFragment(TradingBuyingActiveFragment::class, navigable)
            Tab.ACCEPTED.ordinal -> Navigation.createBaseFragment(TradingBuyingAcceptedFragment::class, navigable)
            Tab.DECLINED.ordinal -> Navigation.createBaseFragment(TradingBuyingDeclinedFragment::class, navigable)
            else -> Navigation.createBaseFragment(TradingBuyingCompletedFragment::class, navigable)
        }
    }
}
