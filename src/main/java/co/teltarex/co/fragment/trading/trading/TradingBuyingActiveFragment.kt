/*
 * Lists the buyer's active offers in their own tab, fetching each page through offerService's
 * active-buying query on top of TradingOffersListFragment. Unlike the accepted, completed and
 * declined tabs, its empty state also has a button that hands control to the navigable host so an
 * item can be added.
 */
package co.teltarex.co.fragment.trading.trading

import co.teltarex.co.R
import co.teltarex.co.extension.colorFromAttrId
import co.teltarex.co.extension.stringFromResId
import co.teltarex.co.fragment.base.BaseListFragment
import co.teltarex.co.fragment.base.IPage
import co.teltarex.co.fragment.base.PageParams
import co.teltarex.co.model.Offer
import co.teltarex.co.model.Response

class TradingBuyingActiveFragment : TradingOffersListFragment(), IPage {

    override val pageParams = PageParams(
            this,
            stringFromResId(R.string.trading_buying_tab_active))

    override val emptyDataViewConfiguration = BaseListFragment.EmptyDataViewConfiguration(
            headerText = stringFromResId(R.string.trading_buying_active_empty_header),
            descriptionText = stringFromResId(R.string.trading_buying_active_empty_description),
            buttonText = stringFromResId(R.string.trading_buying_active_empty_button),
            buttonAction = { navigable.tradingOffersListFragmentOnAddItem(this) },
            imageResourceId = R.drawable.ic_empty_trading_buying_active,
            backgroundColor = colorFromAttrId(R.attr.bgColorSecondary),
            verticallyCentered = true)

    /**
     * Forwards skip, limit and the response callback unchanged to getBuyingActive.
     */
    override fun getRemoteData(skip: Int, limit: Int, response: Response<List<Offer>>) =
            offerService.getBuyingActive(skip, limit, response)

}
