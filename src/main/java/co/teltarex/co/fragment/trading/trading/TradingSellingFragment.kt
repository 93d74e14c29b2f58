/*
 * Shows the seller's trading tabs in a view pager and keeps each tab's count label current.
 * createPage builds the page for each position. setupUI opens any requested tab and hands this
 * fragment to certain child pages as their counts updater. updateCounts fetches selling totals and
 * writes them into each page's tab description, both when this fragment is selected as a page and
 * when a child page asks for it.
 */
package co.teltarex.co.fragment.trading.trading

import android.os.Parcelable
import co.teltarex.co.R
import co.teltarex.co.extension.stringFromResId
import co.teltarex.co.extension.toMaxString
import co.teltarex.co.fragment.base.BaseViewPagerFragment
import co.teltarex.co.fragment.base.INavigable
import co.teltarex.co.fragment.base.IPage
import co.teltarex.co.fragment.base.PageParams
import co.teltarex.co.manager.Manager
import co.teltarex.co.manager.interfaces.IUserManager
import co.teltarex.co.net.Service
import co.teltarex.co.net.abstract_.IOfferService
import co.teltarex.co.utils.Navigation
import co.teltarex.co.view.ActionBarParams
import co.teltarex.co.view.PaperclipViewPager
import kotlinx.android.parcel.Parcelize

class TradingSellingFragment : BaseViewPagerFragment<TradingSellingFragment.Navigable, TradingSellingFragment.Param>(), IPage, TradingCountsUpdatable {

    private val userManager: IUserManager = Manager.get(IUserManager::class.java)

    override val actionBarParams = ActionBarParams(stringFromResId(R.string.trading_selling_title))

    override val pageParams = PageParams(this, stringFromResId(R.string.trade_selling_tab_main))
    /**
     * SOLD is the last tab, so with payments off the pager holds four pages and position 4 never
     * exists.
     */
    override val pageCount = if (userManager.paymentsEnabled) 5 else 4
    override val tabScrollState = TabScrollState.DISABLED_EXPANDED
    override val tabType: TabType = TabType.SMALL

    /**
     * Tab ordinals double as pager positions, so this order must match createPage and the indexes
     * used in updateCounts.
     */
    enum class Tab { ITEMS, OFFERS, ACCEPTED, DECLINED, SOLD }

    @Parcelize
    data class Param(var tab: Tab? = null) : Parcelable

    override fun setupUI() {
        super.setupUI()

        param?.tab?.let {
            view!!.findViewById<PaperclipViewPager>(R.id.viewPager).setCurrentItem(it.ordinal)
            // The requested tab is cleared after one use so a later setupUI call does not move the
            // pager back to it.
            param?.tab = null
        }

        // Only pages of these two types get this fragment as their updater and so can trigger a
        // count refresh.
        pages.mapNotNull { it as? TradingOffersListFragment }
                .forEach { it.tradingCountsUpdatable = this }

        pages.mapNotNull { it as? TradingSellingItemsFragment }
                .forEach { it.tradingCountsUpdatable = this }
    }

    override fun updateCounts() {
        if (!accessAllowed) {
            return
        }

        offerService.getSellingCount(safeResponse {
            // The response can arrive after the view is gone; the counts are then dropped.
            view ?: return@safeResponse
            pages[Tab.ITEMS.ordinal].pageParams.tabDescriptionText = it.totalUserItems.toMaxString(9)
            pages[Tab.OFFERS.ordinal].pageParams.tabDescriptionText = it.totalActiveOffers.toMaxString(9)
            pages[Tab.ACCEPTED.ordinal].pageParams.tabDescriptionText = it.totalAcceptedOffers.toMaxString(9)
            pages[Tab.DECLINED.ordinal].pageParams.tabDescriptionText = it.totalDeclinedOffers.toMaxString(9)
            // getOrNull is used because the SOLD page exists only when payments are enabled,
            // giving five pages.
            pages.getOrNull(Tab.SOLD.ordinal)?.pageParams?.tabDescriptionText = it.totalSoldOffers.toMaxString(9)
        })
    }

    override fun onThisAsPageSelected() {
        super.onThisAsPageSelected()
        updateCounts()
    }

    private val offerService: IOfferService = Service.get(IOfferService::class.java)

    override fun createPage(position: Int): IPage = when (position) {
        Tab.ITEMS.ordinal -> Navigation.createBaseFragment(TradingSellingItemsFragment::class, navigable)
        Tab.OFFERS.ordinal -> Navigation.createBaseFragment(TradingSellingOffersFragment::class, navigable)
        Tab.ACCEPTED.ordinal -> Navigation.createBaseFragment(TradingSellingAcceptedFragment::class, navigable)
        Tab.DECLINED.ordinal -> Navigation.createBaseFragment(TradingSellingDeclinedFragment::class, navigable)
        else -> Navigation.createBaseFragment(TradingSellingSoldFragment::class, navigable)
    }

    interface Navigable : INavigable, TradingSellingItemsFragment.Navigable, TradingOffersListFragment.Navigable
}
