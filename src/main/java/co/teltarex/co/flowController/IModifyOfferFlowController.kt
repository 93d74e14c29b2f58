/*
 * Provides shared handlers for trading screens and offer actions, so any flow controller that
 * mixes this in reacts to the same callbacks. Screens such as review, dispute, share and the
 * congratulation pages are pushed into the current activity with this controller as their
 * navigable. Their finish or close callbacks pop them again. Actions that lead out of the trading
 * screens (chat, item or user detail, make offer, buying, relisting and reporting) are handed to
 * new flow controllers instead.
 */
package co.teltarex.co.flowController

import co.teltarex.co.flowController.payments.BuyNowFlowController
import co.teltarex.co.fragment.ShareFragment
import co.teltarex.co.fragment.item.ShareItemFragment
import co.teltarex.co.fragment.trading.trading.TradingBuyingCongratulationFragment
import co.teltarex.co.fragment.trading.trading.TradingDisputeFragment
import co.teltarex.co.fragment.trading.trading.TradingOffersOnItemFragment
import co.teltarex.co.fragment.trading.trading.TradingReviewFragment
import co.teltarex.co.fragment.trading.trading.TradingSellingCongratulationFragment
import co.teltarex.co.model.Item
import co.teltarex.co.model.Offer
import co.teltarex.co.utils.IModifyOffer
import co.teltarex.co.utils.Navigation

interface IModifyOfferFlowController : IFlowController, IModifyOffer.Navigable,
 TradingReviewFragment.Navigable, TradingOffersOnItemFragment.Navigable,
 TradingDisputeFragment.Navigable, TradingBuyingCongratulationFragment.Navigable,
 TradingSellingCongratulationFragment.Navigable {
    override fun iModifyOfferOnMessage(iModifyOffer: IModifyOffer, userId: String) {
        MessagesFlowController().startChat(userId)
    }

    override fun iModifyOfferOnReview(iModifyOffer: IModifyOffer, offer: Offer) {
        // The review screen takes its offer wrapped in a Param, while the dispute and
        // congratulation screens take the Offer itself; navigable = this routes
        // tradingReviewFragmentDidFinish back here.
        Navigation.switchFragmentInActivity(activity, TradingReviewFragment::class, input = TradingReviewFragment.Param(offer = offer), navigable = this, animation = Navigation.Animation.VERTICAL)
    }

    override fun iModifyOfferOnItem(iModifyOffer: IModifyOffer, itemId: String) {
        ItemDetailFlowController(itemId).start()
    }

    override fun iModifyOfferOnOffer(iModifyOffer: IModifyOffer, offer: Offer) {
        // The !! throws if the offer has no state, so this screen can only be opened for offers
        // whose state is set.
        Navigation.switchFragmentInActivity(activity, TradingOffersOnItemFragment::class, input = TradingOffersOnItemFragment.Param(
            item = offer.item, type = offer.type, state = offer.state!!.absolute,
            offerId = offer.id), navigable = this)
    }

    override fun iModifyOfferOnMakeOffer(iModifyOffer: IModifyOffer, item: Item) {
        MakeOfferFlowController(item).start()
    }

    override fun iModifyOfferOnRelistItem(iModifyOffer: IModifyOffer, item: Item) {
        // Relisting goes through the add item flow, seeded with the existing item.
        AddItemFlowController().startSellSimilar(item)
    }

    override fun iModifyOfferOnBuyNow(iModifyOffer: IModifyOffer, offer: Offer) {
        BuyNowFlowController(offer).start()
    }

    override fun iModifyOfferOnDispute(iModifyOffer: IModifyOffer, offer: Offer) {
        // Pushed with the vertical animation like the other trading screens;
        // tradingDisputeFragmentDidFinish pops it again.
        Navigation.switchFragmentInActivity(activity, TradingDisputeFragment::class, input = offer, navigable = this, animation = Navigation.Animation.VERTICAL)
    }

    override fun iModifyOfferOnBuyingComplete(iModifyOffer: IModifyOffer, offer: Offer) {
        Navigation.switchFragmentInActivity(activity, TradingBuyingCongratulationFragment::class, input = offer, navigable = this, animation = Navigation.Animation.VERTICAL)
    }

    override fun iModifyOfferOnSellingComplete(iModifyOffer: IModifyOffer, offer: Offer) {
        Navigation.switchFragmentInActivity(activity, TradingSellingCongratulationFragment::class, input = offer, navigable = this, animation = Navigation.Animation.VERTICAL)
    }

    override fun iModifyOfferOnReportUser(iModifyOffer: IModifyOffer, userId: String) {
        ReportFlowController().reportUser(userId)
    }

    override fun tradingReviewFragmentDidFinish(tradingReviewFragment: TradingReviewFragment) {
        // Only pops the review screen, which returns to whichever screen pushed it, for example
        // the buying congratulation page.
        Navigation.pop(activity)
    }

    override fun tradingOffersOnItemFragmentOnShare(
        tradingOffersOnItemFragment: TradingOffersOnItemFragment,
        item: Item
    ) {
        // The share screen is pushed above the offers list in the same activity, with this
        // controller still handling its callbacks.
        Navigation.switchFragmentInActivity(activity, ShareItemFragment::class, input = ShareFragment.Param(item), navigable = this, animation = Navigation.Animation.VERTICAL)
    }

    override fun tradingOffersOnItemFragmentOnItem(
        tradingOffersOnItemFragment: TradingOffersOnItemFragment,
        itemId: String
    ) {
        ItemDetailFlowController(itemId).start()
    }

    override fun tradingOffersOnItemFragmentOnUser(
        tradingOffersOnItemFragment: TradingOffersOnItemFragment,
        userId: String
    ) {
        UserDetailFlowController(userId).start()
    }

    override fun tradingDisputeFragmentDidFinish(tradingDisputeFragment: TradingDisputeFragment) {
        Navigation.pop(activity)
    }

    override fun tradingBuyingCongratulationFragmentAddReview(
        tradingBuyingCongratulationFragment: TradingBuyingCongratulationFragment,
        offer: Offer
    ) {
        // Pushes the review above the congratulation page, so finishing the review pops back to
        // that page and does not close it.
        Navigation.switchFragmentInActivity(activity, TradingReviewFragment::class, input = TradingReviewFragment.Param(offer = offer), navigable = this, animation = Navigation.Animation.VERTICAL)
    }

    override fun tradingBuyingCongratulationFragmentShareItem(
        tradingBuyingCongratulationFragment: TradingBuyingCongratulationFragment,
        item: Item
    ) {
        Navigation.switchFragmentInActivity(activity, ShareItemFragment::class, input = ShareFragment.Param(item), navigable = this, animation = Navigation.Animation.VERTICAL)
    }

    override fun tradingBuyingCongratulationFragmentDidClose(tradingBuyingCongratulationFragment: TradingBuyingCongratulationFragment) {
        Navigation.pop(activity)
    }

    override fun tradingSellingCongratulationFragmentDidClose(
        tradingSellingCongratulationFragment: TradingSellingCongratulationFragment
    ) {
        Navigation.pop(activity)
    }

    override fun tradingSellingCongratulationFragmentShareItem(
        tradingSellingCongratulationFragment: TradingSellingCongratulationFragment,
        item: Item
    ) {
        Navigation.switchFragmentInActivity(activity, ShareItemFragment::class, input = ShareFragment.Param(item), navigable = this, animation = Navigation.Animation.VERTICAL)
    }

    override fun tradingSellingCongratulationFragmentViewItem(
        tradingSellingCongratulationFragment: TradingSellingCongratulationFragment,
        itemId: String
    ) {
        // Pops the congratulation page before starting item detail, so that page is not left under
        // the item screen.
        Navigation.pop(activity)

        ItemDetailFlowController(itemId).start()
    }
}
