/*
 * Provides the tab page that lists the seller's accepted offers. List loading and display come
 * from TradingOffersListFragment. This class supplies only the tab title, the empty-state view and
 * the service call that fetches each page.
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

class TradingSellingAcceptedFragment : TradingOffersListFragment(), IPage {

    override val pageParams: PageParams =
        PageParams(
            fragment = this,
            tabMainText = stringFromResId(R.string.trading_selling_tab_accepted)
        )

    /**
     * Shown when no accepted offers come back; its button asks the navigable to start adding an
     * item.
     */
    override val emptyDataViewConfiguration =
        BaseListFragment.EmptyDataViewConfiguration(
            headerText = stringFromResId(R.string.trading_selling_accepted_empty_header),
            descriptionText = stringFromResId(R.string.trading_selling_accepted_empty_description),
            buttonText = stringFromResId(R.string.trading_selling_accepted_empty_button),
            buttonAction = {
                navigable.tradingOffersListFragmentOnAddItem(this)
            },
            imageResourceId = R.drawable.ic_empty_trading_selling_accepted,
            backgroundColor = colorFromAttrId(R.attr.bgColorSecondary)
        )

    /**
     * Passes the skip and limit paging window to getSellingAccepted unchanged, and the service
     * delivers its result to response.
     */
    override fun getRemoteData(skip: Int, limit: Int, response: Response<List<Offer>>) {
        offerService.getSellingAccepted(skip, limit, response)
    }
}
