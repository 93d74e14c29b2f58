/*
 * Lists the offers the user has accepted as a buyer. It names its tab, sets the empty-state view
 * shown when no offers come back, and fetches each page of offers through offerService's
 * accepted-buying query. Everything else is inherited from TradingOffersListFragment.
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

class TradingBuyingAcceptedFragment : TradingOffersListFragment(), IPage {

    override val pageParams = PageParams(
            this,
            stringFromResId(R.string.trading_buying_tab_accepted))

    override val emptyDataViewConfiguration = BaseListFragment.EmptyDataViewConfiguration(
            headerText = stringFromResId(R.string.trading_buying_accepted_empty_header),
            descriptionText = stringFromResId(R.string.trading_buying_accepted_empty_description),
            imageResourceId = R.drawable.ic_empty_trading_buying_accepted,
            backgroundColor = colorFromAttrId(R.attr.bgColorSecondary),
            verticallyCentered = true)

    /**
     * Forwards skip, limit and the response callback unchanged to getBuyingAccepted, with no
     * paging arithmetic of its own.
     */
    override fun getRemoteData(skip: Int, limit: Int, response: Response<List<Offer>>) =
            offerService.getBuyingAccepted(skip, limit, response)

}
