/*
 * Lists the offers declined for the user as a buyer. It names the tab, sets a centered empty-state
 * view with its own image, and fetches each page through offerService's declined-buying query,
 * with the list behaviour inherited from TradingOffersListFragment.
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

class TradingBuyingDeclinedFragment : TradingOffersListFragment(), IPage {

    override val pageParams = PageParams(
            this,
            stringFromResId(R.string.trading_buying_tab_declined))

    override val emptyDataViewConfiguration = BaseListFragment.EmptyDataViewConfiguration(
            headerText = stringFromResId(R.string.trading_buying_declined_empty_header),
            descriptionText = stringFromResId(R.string.trading_buying_declined_empty_description),
            imageResourceId = R.drawable.ic_empty_trading_buying_declined,
            backgroundColor = colorFromAttrId(R.attr.bgColorSecondary),
            verticallyCentered = true)

    /**
     * Forwards skip, limit and the response callback unchanged to getBuyingDeclined.
     */
    override fun getRemoteData(skip: Int, limit: Int, response: Response<List<Offer>>) =
            offerService.getBuyingDeclined(skip, limit, response)

}
