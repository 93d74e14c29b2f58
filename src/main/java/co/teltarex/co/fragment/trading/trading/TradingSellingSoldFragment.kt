/*
 * Fills the trading screen's selling "sold" tab. It has the same shape as the offers tab, but its
 * text and image are different, and it draws its pages from the offer service's sold list.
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

class TradingSellingSoldFragment : TradingOffersListFragment(), IPage {
    /**
     * The title is resolved from resources when the fragment instance is constructed, because this
     * is a property initializer.
     */
    override val pageParams = PageParams(this, stringFromResId(R.string.trading_selling_tab_sold))

    override val emptyDataViewConfiguration = BaseListFragment.EmptyDataViewConfiguration(
        headerText = stringFromResId(R.string.trading_selling_sold_empty_header),
        descriptionText = stringFromResId(R.string.trading_selling_sold_empty_description),
        buttonText = stringFromResId(R.string.trading_selling_sold_empty_button),
        buttonAction = { navigable.tradingOffersListFragmentOnAddItem(this) },
        imageResourceId = R.drawable.ic_empty_trading_selling_accepted,
        backgroundColor = colorFromAttrId(R.attr.bgColorSecondary)
    )

    /**
     * Paging is delegated as it is, so the window size and the response callback come straight
     * from the inherited list logic.
     */
    override fun getRemoteData(skip: Int, limit: Int, response: Response<List<Offer>>) {
        offerService.getSellingSold(skip, limit, response)
    }
}
