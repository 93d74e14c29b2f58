/*
 * Lists the buyer's completed offers. It names the tab, configures a centered empty-state view,
 * and loads each page of offers through offerService's completed-buying query, while list
 * behaviour comes from TradingOffersListFragment.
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

class TradingBuyingCompletedFragment : TradingOffersListFragment(), IPage {

    override val pageParams = PageParams(
            this,
            stringFromResId(R.string.trading_buying_tab_completed))

    override val emptyDataViewConfiguration = BaseListFragment.EmptyDataViewConfiguration(
            headerText = stringFromResId(R.string.trading_buying_completed_empty_header),
            descriptionText = stringFromResId(R.string.trading_buying_completed_empty_description),
            imageResourceId = R.drawable.ic_empty_trading_buying_accepted,
            backgroundColor = colorFromAttrId(R.attr.bgColorSecondary),
            verticallyCentered = true)

    /**
     * Forwards skip, limit and the response callback unchanged to getBuyingCompleted; this method
     * does no paging arithmetic of its own.
     */
    override fun getRemoteData(skip: Int, limit: Int, response: Response<List<Offer>>) =
            offerService.getBuyingCompleted(skip, limit, response)

}
