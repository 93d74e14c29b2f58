/*
 * Sends user actions from the trading screens (the offers list and the selling-items list) either
 * to a new flow controller started with the chosen item or user, or to a fragment switched into
 * the current activity that has this controller as its navigable. The controller holds no state,
 * so it can be parcelled with a single marker int, and CREATOR rebuilds a fresh instance from that
 * marker. createRootPage builds the TradingFragment that the rest of the flow hangs from.
 */
package co.teltarex.co.flowController

import android.os.Parcel
import android.os.Parcelable

import co.teltarex.co.fragment.ShareFragment
import co.teltarex.co.fragment.base.IPage
import co.teltarex.co.fragment.item.ShareItemFragment
import co.teltarex.co.fragment.trading.trading.TradingFragment
import co.teltarex.co.fragment.trading.trading.TradingOffersListFragment
import co.teltarex.co.fragment.trading.trading.TradingOffersOnItemFragment
import co.teltarex.co.fragment.trading.trading.TradingSellingItemsFragment
import co.teltarex.co.model.Item
import co.teltarex.co.model.Offer
import co.teltarex.co.utils.Navigation

class TradingFlowController() : IFlowController, CreatesFlowControllerRootPage,
        IModifyOfferFlowController, TradingFragment.Navigable {

    override fun tradingOffersListFragmentOnItem(tradingOffersListFragment: TradingOffersListFragment, itemId: String) {
        ItemDetailFlowController(itemId).start()
    }

    override fun tradingOffersListFragmentOnUser(tradingOffersListFragment: TradingOffersListFragment, userId: String) {
        UserDetailFlowController(userId).start()
    }

    override fun tradingOffersListFragmentOnAddItem(tradingOffersListFragment: TradingOffersListFragment) {
        AddItemFlowController().start()
    }

    override fun tradingOffersListFragmentOnOffersOnItem(tradingOffersListFragment: TradingOffersListFragment, offer: Offer) {
        // The offer's state must be non-null here, because the !! throws otherwise. Its absolute
        // value is passed with the item and type so the offers-on-item screen can show that
        // subset.
        Navigation.switchFragmentInActivity(activity, TradingOffersOnItemFragment::class, TradingOffersOnItemFragment.Param(offer.item, offer.type, offer.state!!.absolute), this)
    }

    override fun tradingSellingItemsFragmentOnItem(tradingSellingItemsFragment: TradingSellingItemsFragment, itemId: String) {
        ItemDetailFlowController(itemId).start()
    }

    override fun tradingSellingItemsFragmentAddItem(tradingSellingItemsFragment: TradingSellingItemsFragment) {
        AddItemFlowController().start()
    }

    /**
     * Editing an existing item and selling a similar one both go through a new
     * AddItemFlowController and differ only in which start method gets the item.
     */
    override fun tradingSellingItemsFragmentEditItem(tradingSellingItemsFragment: TradingSellingItemsFragment, item: Item) {
        AddItemFlowController().startEdit(item)
    }

    override fun tradingSellingItemsFragmentSellSimilarItem(tradingSellingItemsFragment: TradingSellingItemsFragment, item: Item) {
        AddItemFlowController().startSellSimilar(item)
    }

    override fun tradingSellingItemsFragmentShareItem(tradingSellingItemsFragment: TradingSellingItemsFragment, item: Item) {
        // The share screen takes a ShareFragment.Param that wraps only the item, and it slides in
        // vertically, unlike the other switches in this class.
        Navigation.switchFragmentInActivity(activity, ShareItemFragment::class, ShareFragment.Param(item), this, Navigation.Animation.VERTICAL)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // The class has no state; only a non-null marker is written
        dest.writeInt(1)
    }

    /**
     * Passing this controller as the navigable means the root TradingFragment's callbacks come
     * back to the methods above.
     */
    override fun createRootPage(): IPage
            = Navigation.createBaseFragment(TradingFragment::class, this) as IPage

    companion object {
        @JvmField val CREATOR = object : Parcelable.Creator<TradingFlowController> {
            // A zero marker gives null and any other value gives a new instance. Because
            // writeToParcel always writes 1, a parcel written by this class always restores to a
            // non-null controller.
            override fun createFromParcel(`in`: Parcel): TradingFlowController? = if (`in`.readInt() != 0) TradingFlowController() else null

            override fun newArray(size: Int): Array<TradingFlowController?> = arrayOfNulls(size)
        }
    }
}
