/*
 * Lists the offers of one type and state on one item, page by page from IOfferService, with the
 * item shown as a header row above them. The base list fragment calls getRemoteData with skip and
 * limit and calls setRowData for each row. Each row's offer view gets this fragment for both its
 * offer actions and its item and user taps. Share, item and user taps go out through Navigable,
 * and any finished offer action reloads the list through recyclerViewManager. Param must be set:
 * without it the share button, header and loading all do nothing.
 */
package co.teltarex.co.fragment.trading.trading

import android.os.Parcelable
import co.teltarex.co.R
import co.teltarex.co.adapter.base.BaseRecyclerAdapter
import co.teltarex.co.adapter.base.ModelAdapterViews
import co.teltarex.co.extension.colorFromAttrId
import co.teltarex.co.extension.stringFromResId
import co.teltarex.co.fragment.base.BaseListFragment
import co.teltarex.co.fragment.base.INavigable
import co.teltarex.co.model.Item
import co.teltarex.co.model.Offer
import co.teltarex.co.model.Response
import co.teltarex.co.net.Service
import co.teltarex.co.net.abstract_.IOfferService
import co.teltarex.co.utils.IModifyOffer
import co.teltarex.co.view.ActionBarParams
import co.teltarex.co.view.TradingDetailsView
import kotlinx.android.parcel.Parcelize

/**
 * The offers of one type and state on one item, under the item itself. offerId, when given, is
 * passed on so the server can single out that offer.
 */
class TradingOffersOnItemFragment :
    BaseListFragment<Offer, ModelAdapterViews.TradingCompactOfferRow, TradingOffersOnItemFragment.Navigable, TradingOffersOnItemFragment.Param>(),
    IModifyOffer, TradingDetailsView.Navigable {

    /**
     * The screen's arguments. offerId defaults to null and is passed unchanged to geOffersOnItem.
     */
    @Parcelize
    data class Param(
            val item: Item,
            val type: Offer.Type,
            val state: Offer.AbsoluteState,
            val offerId: String? = null
    ) : Parcelable

    /**
     * Extends IModifyOffer.Navigable, so one host handles both the offer actions' navigation and
     * this screen's own share, item and user callbacks.
     */
    interface Navigable : INavigable, IModifyOffer.Navigable {
        fun tradingOffersOnItemFragmentOnShare(tradingOffersOnItemFragment: TradingOffersOnItemFragment, item: Item)
        fun tradingOffersOnItemFragmentOnItem(tradingOffersOnItemFragment: TradingOffersOnItemFragment, itemId: String)
        fun tradingOffersOnItemFragmentOnUser(tradingOffersOnItemFragment: TradingOffersOnItemFragment, userId: String)
    }

    /**
     * Looked up once per fragment instance and used only for loading the list.
     */
    private val offerService = Service.get(IOfferService::class.java)

    /**
     * Satisfies IModifyOffer.fragment, so the offer actions run their loading state, error
     * handling and navigation through this fragment.
     */
    override val fragment get() = this
    override val viewClass = ModelAdapterViews.TradingCompactOfferRow::class

    override val actionBarParams = ActionBarParams(
            centerText = ActionBarParams.Text(stringFromResId(R.string.offers)),
            rightButton = ActionBarParams.Image(R.drawable.ic_share_circle, {
                // With no param, tapping share does nothing.
                param?.let { navigable.tradingOffersOnItemFragmentOnShare(this, it.item) }
            }, padding = 8))

    override var header: BaseRecyclerAdapter.BaseSupportView<ModelAdapterViews>? =
            BaseRecyclerAdapter.BaseSupportView.createHeader(ModelAdapterViews.EntityRowItem::class) { viewHolder ->
                param?.item?.let { item ->
                    viewHolder.views.entity.set(item)
                    viewHolder.views.entity.setArrowRight()
                    // The whole header row opens the item through this screen's own Navigable
                    // callback, not IModifyOffer's.
                    viewHolder.views.entity.setClickable { navigable.tradingOffersOnItemFragmentOnItem(this, item.id) }
                }
            }

    override val emptyDataViewConfiguration = EmptyDataViewConfiguration(
            headerText = stringFromResId(R.string.trading_offers_on_item_empty_header),
            descriptionText = stringFromResId(R.string.trading_offers_on_item_empty_description),
            backgroundColor = colorFromAttrId(R.attr.bgColorSecondary))

    override fun getRemoteData(skip: Int, limit: Int, response: Response<List<Offer>>) {
        // Without param no request is made and response is never called.
        val param = param ?: return
        // A null result body becomes an empty list, and errors go straight to the caller's
        // onError. For example, skip 20 and limit 20 ask for the 20 offers after the first 20.
        offerService.geOffersOnItem(param.item.id, param.offerId, param.type, param.state, skip, limit,
                Response({ response.onResponse(it?.offers ?: emptyList()) }, response.onError))
    }

    override fun setRowData(viewHolder: BaseRecyclerAdapter.BaseViewHolder<out ModelAdapterViews.TradingCompactOfferRow>, model: Offer, position: Int) {
        // This fragment is passed for both listener parameters: it is the IModifyOffer for the
        // row's actions and the TradingDetailsView.Navigable for its taps.
        viewHolder.views.vOffer.set(model, this, this)
    }

    /**
     * Detail-view taps are re-sent under this screen's own callbacks, so the host knows which
     * screen they came from.
     */
    override fun tradingDetailsViewOnItem(tradingDetailsView: TradingDetailsView, itemId: String) =
            navigable.tradingOffersOnItemFragmentOnItem(this, itemId)

    override fun tradingDetailsViewOnUser(tradingDetailsView: TradingDetailsView, userId: String) =
            navigable.tradingOffersOnItemFragmentOnUser(this, userId)

    // IModifyOffer callbacks: the offer's state changed, so the list is loaded again.
    override fun onAccepted(offer: Offer) = refresh()
    override fun onDeclined(offer: Offer) = refresh()
    override fun onWithdrawn(offer: Offer) = refresh()
    override fun onDeleted(offer: Offer) = refresh()
    override fun onMarkedAsCollected(offer: Offer) = refresh()
    override fun onMarkedAsDispatched(offer: Offer) = refresh()
    override fun onMarkedAsComplete(offer: Offer) = refresh()

    /**
     * recyclerViewManager may be null, for example before the view exists; the reload is then
     * skipped.
     */
    private fun refresh() {
        recyclerViewManager?.refreshData()
    }
}
