/*
 * Shows one row per offer, filling each row in setRowData from the Offer and passing taps on
 * items, users and offer counts to the navigable. The fragment also acts as the IModifyOffer
 * target for the offer menu, and every outcome funnels into onOfferChanged, which reloads the list
 * and asks the optional tradingCountsUpdatable to refresh the tab counts.
 */
package co.teltarex.co.fragment.trading.trading

import co.teltarex.co.R
import co.teltarex.co.adapter.base.BaseRecyclerAdapter
import co.teltarex.co.adapter.base.ModelAdapterViews
import co.teltarex.co.extension.colorFromAttrId
import co.teltarex.co.extension.formattedDate
import co.teltarex.co.extension.parseDate
import co.teltarex.co.extension.stringFromResId
import co.teltarex.co.extension.visibleOrGone
import co.teltarex.co.fragment.base.BaseListFragment
import co.teltarex.co.fragment.base.INavigable
import co.teltarex.co.model.Offer
import co.teltarex.co.net.Service
import co.teltarex.co.net.abstract_.IOfferService
import co.teltarex.co.utils.IModifyOffer
import co.teltarex.co.view.TradingDetailsView

/**
 * Base of the buying and selling offer tabs: one row per offer, with the offer's actions. Each
 * tab only says where its page of offers comes from and what its empty view shows.
 */
abstract class TradingOffersListFragment :
    BaseListFragment<Offer, ModelAdapterViews.TradingOfferRow, TradingOffersListFragment.Navigable, Unit>(),
    IModifyOffer, TradingDetailsView.Navigable {

    interface Navigable : INavigable, IModifyOffer.Navigable {
        fun tradingOffersListFragmentOnItem(tradingOffersListFragment: TradingOffersListFragment, itemId: String)
        fun tradingOffersListFragmentOnUser(tradingOffersListFragment: TradingOffersListFragment, userId: String)
        fun tradingOffersListFragmentOnAddItem(tradingOffersListFragment: TradingOffersListFragment)
        fun tradingOffersListFragmentOnOffersOnItem(tradingOffersListFragment: TradingOffersListFragment, offer: Offer)
    }

    protected val offerService: IOfferService = Service.get(IOfferService::class.java)

    /**
     * Set by the owner of the tabs; when it is null, only the list reloads after a change.
     */
    var tradingCountsUpdatable: TradingCountsUpdatable? = null

    /**
     * Supplies this fragment to IModifyOffer, which uses it to act on offers.
     */
    override val fragment get() = this
    override val viewClass = ModelAdapterViews.TradingOfferRow::class

    override fun setupUI() {
        super.setupUI()
        // Same background as the empty views of the tabs.
        view?.setBackgroundColor(colorFromAttrId(R.attr.bgColorSecondary))
    }

    override fun setRowData(viewHolder: BaseRecyclerAdapter.BaseViewHolder<out ModelAdapterViews.TradingOfferRow>, model: Offer, position: Int) {
        val views = viewHolder.views

        views.vHeader.setOfferCount(model) { navigable.tradingOffersListFragmentOnOffersOnItem(this, model) }
        views.vHeader.btnEdit.visibleOrGone(true)
        // true is passed to showMenu along with the offer.
        views.vHeader.btnEdit.setOnClickListener { showMenu(model, true) }

        views.itemEntity.set(model.item)
        views.itemEntity.setArrowRight()
        // Tapping the item opens it through the navigable by the item id.
        views.itemEntity.setClickable { navigable.tradingOffersListFragmentOnItem(this, model.item.id) }

        // Selling rows tell paid offers from open ones by whether paidAt is set; buying rows have
        // a single subheader.
        views.vSubheader.tvHeader.text = when (model.type) {
            Offer.Type.BUYING -> stringFromResId(R.string.trading_buying_row_subheader)
            Offer.Type.SELLING -> if (model.paidAt != null) stringFromResId(R.string.trading_selling_row_subheader_paid)
            else stringFromResId(R.string.trading_selling_row_subheader_offered)
        }
        // The creation time is parsed and then shown in the app's date format.
        views.vSubheader.tvInfo.text = model.created.parseDate().formattedDate()

        // This fragment receives the details view's taps on items and users, which are forwarded
        // below.
        views.tradingDetailsView.set(model, true, this)
        // The offer value view reports its offer actions back to this fragment.
        views.vOfferValue.set(model, this)
    }

    override fun tradingDetailsViewOnItem(tradingDetailsView: TradingDetailsView, itemId: String) =
            navigable.tradingOffersListFragmentOnItem(this, itemId)

    override fun tradingDetailsViewOnUser(tradingDetailsView: TradingDetailsView, userId: String) =
            navigable.tradingOffersListFragmentOnUser(this, userId)

    // IModifyOffer callbacks: the offer may have moved to another tab, so the page and the counts
    // are loaded again.
    override fun onAccepted(offer: Offer) = onOfferChanged()
    override fun onDeclined(offer: Offer) = onOfferChanged()
    override fun onWithdrawn(offer: Offer) = onOfferChanged()
    override fun onDeleted(offer: Offer) = onOfferChanged()
    override fun onMarkedAsCollected(offer: Offer) = onOfferChanged()
    override fun onMarkedAsDispatched(offer: Offer) = onOfferChanged()
    override fun onMarkedAsComplete(offer: Offer) = onOfferChanged()

    private fun onOfferChanged() {
        // Both calls are null-safe, so a change that arrives after the list manager is gone
        // reloads nothing.
        recyclerViewManager?.refreshData()
        tradingCountsUpdatable?.updateCounts()
    }
}
