package co.teltarex.co.utils

import co.teltarex.co.R
import co.teltarex.co.extension.stringFromResId
import co.teltarex.co.fragment.base.BaseFragment
import co.teltarex.co.fragment.base.INavigable
import co.teltarex.co.model.Item
import co.teltarex.co.model.NamedFun
import co.teltarex.co.model.Offer
import co.teltarex.co.model.Response
import co.teltarex.co.net.Service
import co.teltarex.co.net.abstract_.IOfferService
import co.teltarex.co.view.dialogs.Dialogs

/**
 * The actions on one offer, shared by the trading lists, the offers on an item and the item screen.
 * State changes go through IOfferService and report back through the on* callbacks; everything
 * else is handed to the fragment's navigable.
 */
interface IModifyOffer {

    val fragment: BaseFragment<out Navigable, *>

    interface Navigable : INavigable {
        fun iModifyOfferOnMessage(iModifyOffer: IModifyOffer, userId: String)
        fun iModifyOfferOnReview(iModifyOffer: IModifyOffer, offer: Offer)
        fun iModifyOfferOnItem(iModifyOffer: IModifyOffer, itemId: String)
        fun iModifyOfferOnOffer(iModifyOffer: IModifyOffer, offer: Offer)
        fun iModifyOfferOnMakeOffer(iModifyOffer: IModifyOffer, item: Item)
        fun iModifyOfferOnRelistItem(iModifyOffer: IModifyOffer, item: Item)
        fun iModifyOfferOnBuyNow(iModifyOffer: IModifyOffer, offer: Offer)
        fun iModifyOfferOnDispute(iModifyOffer: IModifyOffer, offer: Offer)
        fun iModifyOfferOnBuyingComplete(iModifyOffer: IModifyOffer, offer: Offer)
        fun iModifyOfferOnSellingComplete(iModifyOffer: IModifyOffer, offer: Offer)
        fun iModifyOfferOnReportUser(iModifyOffer: IModifyOffer, userId: String)
    }

    fun onAccepted(offer: Offer)
    fun onDeclined(offer: Offer)
    fun onWithdrawn(offer: Offer)
    fun onDeleted(offer: Offer)
    fun onMarkedAsCollected(offer: Offer)
    fun onMarkedAsDispatched(offer: Offer)
    fun onMarkedAsComplete(offer: Offer)

    fun accept(offer: Offer) = fragment.startAsync { offerService.acceptOffer(offer.id, respond { onAccepted(it) }) }
    fun decline(offer: Offer) = fragment.startAsync { offerService.declineOffer(offer.id, respond { onDeclined(it) }) }
    fun withdraw(offer: Offer) = fragment.startAsync { offerService.withdrawOffer(offer.id, respond { onWithdrawn(offer) }) }
    fun delete(offer: Offer) = fragment.startAsync { offerService.deleteOffer(offer.id, respond { onDeleted(offer) }) }

    // Seller, sent by post.
    fun markDispatched(offer: Offer) = fragment.startAsync { offerService.dispatchOffer(offer.id, respond { onMarkedAsDispatched(it) }) }

    // Buyer, collected in person.
    fun markCollected(offer: Offer) = fragment.startAsync {
        offerService.collectOffer(offer.id, respond {
            onMarkedAsCollected(it)
            fragment.navigable.iModifyOfferOnBuyingComplete(this, it)
        })
    }

    // Buyer, received by post: the service has no delivered call, completing is the buyer's step.
    fun markDelivered(offer: Offer) = fragment.startAsync {
        offerService.completeOffer(offer.id, respond {
            onMarkedAsComplete(it)
            fragment.navigable.iModifyOfferOnBuyingComplete(this, it)
        })
    }

    // Seller, after delivery or collection.
    fun markComplete(offer: Offer) = fragment.startAsync {
        offerService.completeOffer(offer.id, respond {
            onMarkedAsComplete(it)
            fragment.navigable.iModifyOfferOnSellingComplete(this, it)
        })
    }

    fun messageSeller(offer: Offer) = message(offer)
    fun messageBuyer(offer: Offer) = message(offer)

    // The service has no reminder call; the reminder is a message to the other party.
    fun sendReminder(offer: Offer) = message(offer)

    fun newOffer(offer: Offer) = fragment.navigable.iModifyOfferOnMakeOffer(this, offer.item)
    fun buyNow(offer: Offer) = fragment.navigable.iModifyOfferOnBuyNow(this, offer)
    fun resendPayment(offer: Offer) = fragment.navigable.iModifyOfferOnBuyNow(this, offer)
    fun reviewUser(offer: Offer) = fragment.navigable.iModifyOfferOnReview(this, offer)
    fun dispute(offer: Offer) = fragment.navigable.iModifyOfferOnDispute(this, offer)

    /**
     * itemDetailNavigable offers "view item"; without it (on the item itself) the menu offers the
     * offer's trade page instead. A buyer can withdraw a new offer or delete a declined one.
     */
    fun showMenu(offer: Offer, itemDetailNavigable: Boolean) {
        val menu = mutableListOf<NamedFun>()
        if (itemDetailNavigable) {
            menu.add(NamedFun(stringFromResId(R.string.trading_menu_view_item)) { fragment.navigable.iModifyOfferOnItem(this, offer.item.id) })
        } else {
            menu.add(NamedFun(stringFromResId(R.string.trading_menu_view_offer)) { fragment.navigable.iModifyOfferOnOffer(this, offer) })
        }
        offer.otherUser?.id?.let { userId ->
            menu.add(NamedFun(stringFromResId(R.string.menu_report)) { fragment.navigable.iModifyOfferOnReportUser(this, userId) })
        }
        if (offer.type == Offer.Type.BUYING) {
            when (offer.state) {
                Offer.State.New -> menu.add(NamedFun(stringFromResId(R.string.trading_menu_withdraw_offer), true) { withdraw(offer) })
                Offer.State.Declined -> menu.add(NamedFun(stringFromResId(R.string.trading_menu_delete_offer), true) { delete(offer) })
                else -> {}
            }
        }
        Dialogs.showListMenu(fragment.context, menu)
    }

    private val offerService: IOfferService
        get() = Service.get(IOfferService::class.java)

    private fun message(offer: Offer) {
        offer.otherUser?.id?.let { fragment.navigable.iModifyOfferOnMessage(this, it) }
    }

    /**
     * Ends the loading state started by the action before its success callback; errors go to the
     * fragment.
     */
    private fun <T> respond(onDone: (T) -> Unit): Response<T> = fragment.safeResponse {
        fragment.finishAsync()
        onDone(it)
    }
}
