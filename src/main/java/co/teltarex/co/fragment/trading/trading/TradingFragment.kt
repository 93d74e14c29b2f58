/*
 * Top-level trading screen with two big tabs, buying and selling. Each tab is a pager page built
 * with a fresh empty Param and this fragment's navigable, which is why Navigable extends both
 * child Navigables. setTab lets callers switch tabs by enum instead of by index.
 */
package co.teltarex.co.fragment.trading.trading

import co.teltarex.co.fragment.base.BaseViewPagerFragment
import co.teltarex.co.fragment.base.INavigable
import co.teltarex.co.fragment.base.IPage
import co.teltarex.co.fragment.base.PageParams
import co.teltarex.co.utils.Navigation
import co.teltarex.co.view.ActionBarParams

class TradingFragment : BaseViewPagerFragment<TradingFragment.Navigable, Unit>(), IPage {
    interface Navigable : INavigable, TradingBuyingFragment.Navigable, TradingSellingFragment.Navigable {

    }

    /**
     * Ordinals are passed to setPage, so Buying must stay 0 and Selling 1 to match createPage.
     */
    enum class Tab {
        Buying,
        Selling
    }

    /**
     * Page
     */
    override val pageParams = PageParams(
            this,
            true
    )

    /**
     * Actionbar
     */
    override val actionBarParams = ActionBarParams(
            leftButton = null
    )

    /**
     * Tabs
     */
    override val tabType = TabType.BIG

    /**
     * Pages
     */
    override val pageCount = 2
    override fun createPage(position: Int): IPage {
        // Any position other than 0 produces the selling page.
        return if (position == 0)
            Navigation.createBaseFragment(TradingBuyingFragment::class, input = TradingBuyingFragment.Param(), navigable = navigable)
        else
            Navigation.createBaseFragment(TradingSellingFragment::class, input = TradingSellingFragment.Param(), navigable = navigable)
    }

    /**
     * The ordinal is used directly as the page index, which relies on pageCount being 2.
     */
    fun setTab(tab: Tab) {
        setPage(tab.ordinal)
    }
}
