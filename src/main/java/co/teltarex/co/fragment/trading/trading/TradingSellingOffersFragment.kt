/*
 * Fills the trading screen's selling "offers" tab. It gives TradingOffersListFragment a tab title,
 * an empty-state setup and a paged data source backed by the offer service's selling offers.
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

class TradingSellingOffersFragment : TradingOffersListFragment(), IPage {
    override val pageParams = PageParams(this, stringFromResId(R.string.trading_selling_tab_offers))

    override val emptyDataViewConfiguration = BaseListFragment.EmptyDataViewConfiguration(
        headerText = stringFromResId(R.string.trading_selling_offers_empty_header),
        descriptionText = stringFromResId(R.string.trading_selling_offers_empty_description),
        buttonText = stringFromResId(R.string.trading_selling_offers_empty_button),
        buttonAction = { navigable.tradingOffersListFragmentOnAddItem(this) },
        imageResourceId = R.drawable.ic_empty_trading_selling_offers,
        backgroundColor = colorFromAttrId(R.attr.bgColorSecondary)
    )

    /**
     * Passes the skip and limit window through unchanged. Results or errors arrive later through
     * response, not as a return value.
     */
    override fun getRemoteData(skip: Int, limit: Int, response: Response<List<Offer>>) {
        offerService.getSellingOffers(skip, limit, response)
    }
}
