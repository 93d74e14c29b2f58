/*
 * Adapts the Retrofit offer calls to IOfferService callbacks. Each method builds one call on the
 * injected retrofitOfferService and hands it to the shared enqueue extension, along with a
 * Response callback and the expected body class. Most methods forward the caller's Response
 * directly. withdrawOffer and three list methods wrap it to reshape or patch the result first.
 * geOffersOnItem picks an endpoint path from the offer type and state.
 */
package co.teltarex.co.net.implementation

import co.teltarex.co.extension.enqueue
import co.teltarex.co.model.BuyingCount
import co.teltarex.co.model.CountedOffer
import co.teltarex.co.model.Item
import co.teltarex.co.model.Offer
import co.teltarex.co.model.Response
import co.teltarex.co.model.SellingCount
import co.teltarex.co.net.abstract_.IOfferService
import co.teltarex.co.net.retrofit.RetrofitOfferService

/**
 * The only state is the injected Retrofit interface, so calls do not affect each other. Results
 * arrive through Response callbacks, not return values.
 */
class OfferService(private val retrofitOfferService: RetrofitOfferService) : IOfferService {

    override fun acceptOffer(offerId: String, response: Response<Offer>) {
        enqueue(retrofitOfferService.acceptOffer(offerId), response, Offer::class.java)
    }

    override fun declineOffer(offerId: String, response: Response<Offer>) {
        enqueue(retrofitOfferService.declineOffer(offerId), response, Offer::class.java)
    }

    override fun withdrawOffer(offerId: String, response: Response<Unit>) {
        // The endpoint's Boolean body is ignored, and the wrapper calls onResponse(Unit) whatever
        // its value, so a false still reaches the caller as success. Errors go to the caller's
        // onError unchanged.
        enqueue(retrofitOfferService.withdrawOffer(offerId), Response({ response.onResponse(Unit) }, response.onError), java.lang.Boolean::class.java)
    }

    override fun deleteOffer(offerId: String, response: Response<Boolean>) {
        enqueue(retrofitOfferService.deleteOffer(offerId), response, java.lang.Boolean::class.java)
    }

    override fun getMyItemsForOffer(itemId: String, skip: Int, response: Response<List<Item>>, limit: Int) {
        // The interface takes limit last, but the Retrofit call receives it right after skip.
        enqueue(retrofitOfferService.getMyItemsForOffer(itemId, skip, limit), response, List::class.java)
    }

    override fun makeOffer(myItemsIds: List<String>, toItemId: String, cash: Float, response: Response<String>) {
        // Item ids are sent as one comma-joined string: ["a","b"] becomes "a,b", and an empty list
        // becomes an empty string. The final argument is always true.
        enqueue(retrofitOfferService.makeOffer(myItemsIds.joinToString(","), toItemId, cash, true), response, String::class.java)
    }

    override fun getBuyingCount(response: Response<BuyingCount>) {
        enqueue(retrofitOfferService.getBuyingCount(), response, BuyingCount::class.java)
    }

    override fun getSellingCount(response: Response<SellingCount>) {
        enqueue(retrofitOfferService.getSellingCount(), response, SellingCount::class.java)
    }

    override fun getBuyingActive(skip: Int, limit: Int, response: Response<List<Offer>>) {
        enqueue(retrofitOfferService.getBuyingActive(skip, limit), response, List::class.java)
    }

    override fun getBuyingAccepted(skip: Int, limit: Int, response: Response<List<Offer>>) {
        enqueue(retrofitOfferService.getBuyingAccepted(skip, limit), response, List::class.java)
    }

    override fun getBuyingDeclined(skip: Int, limit: Int, response: Response<List<Offer>>) {
        // offers without a state from this endpoint are treated as declined
        enqueue(retrofitOfferService.getBuyingDeclined(skip, limit), Response({
            // Patches the list in place, setting apiState to the enum's name only where state is
            // null, then forwards that same list. Offers that already have a state are left
            // untouched.
            it.forEach { if (it.state == null) it.apiState = Offer.State.Declined.name }
            response.onResponse(it)
        }, {
            response.onError(it)
        }), List::class.java)
    }

    override fun getBuyingCompleted(skip: Int, limit: Int, response: Response<List<Offer>>) {
        enqueue(retrofitOfferService.getBuyingCompleted(skip, limit), response, List::class.java)
    }

    override fun getSellingItems(skip: Int, limit: Int, response: Response<List<Item>>) {
        enqueue(retrofitOfferService.getSellingItems(skip, limit), response, List::class.java)
    }

    override fun getSellingOffers(skip: Int, limit: Int, response: Response<List<Offer>>) {
        // offers without a state from this endpoint are treated as new
        enqueue(retrofitOfferService.getSellingOffers(skip, limit), Response({
            // The same in-place patch as the declined lists, but with New. For example, three
            // offers where one lacks a state are all forwarded, and that one now carries New.
            it.forEach { if (it.state == null) it.apiState = Offer.State.New.name }
            response.onResponse(it)
        }, {
            response.onError(it)
        }), List::class.java)
    }

    override fun getSellingAccepted(skip: Int, limit: Int, response: Response<List<Offer>>) {
        enqueue(retrofitOfferService.getSellingAccepted(skip, limit), response, List::class.java)
    }

    override fun getSellingDeclined(skip: Int, limit: Int, response: Response<List<Offer>>) {
        // offers without a state from this endpoint are treated as declined
        enqueue(retrofitOfferService.getSellingDeclined(skip, limit), Response({
            it.forEach { if (it.state == null) it.apiState = Offer.State.Declined.name }
            response.onResponse(it)
        }, {
            response.onError(it)
        }), List::class.java)
    }

    override fun getSellingSold(skip: Int, limit: Int, response: Response<List<Offer>>) {
        enqueue(retrofitOfferService.getSellingSold(skip, limit), response, List::class.java)
    }

    override fun geOffersOnItem(itemId: String, offerId: String?, type: Offer.Type, state: Offer.AbsoluteState, skip: Int, limit: Int, response: Response<CountedOffer?>) {
        val urlPart =
                when (type to state) {
                    Offer.Type.BUYING to Offer.AbsoluteState.Active -> "buying/itemActiveOffers"
                    Offer.Type.BUYING to Offer.AbsoluteState.Accepted -> "buying/itemAcceptedOffers"
                    Offer.Type.BUYING to Offer.AbsoluteState.Declined -> "buying/itemRejectedOffers"
                    Offer.Type.BUYING to Offer.AbsoluteState.Completed -> "buying/itemCompletedOffers"
                    Offer.Type.SELLING to Offer.AbsoluteState.Active -> "selling/itemActiveOffers"
                    Offer.Type.SELLING to Offer.AbsoluteState.Accepted -> "selling/itemAcceptedOffers"
                    Offer.Type.SELLING to Offer.AbsoluteState.Declined -> "selling/itemRejectedOffers"
                    Offer.Type.SELLING to Offer.AbsoluteState.Completed -> "selling/itemSoldOffers"
                    else -> ""
                }
        // offerId may be null and is passed through as is. The body is read as a single
        // CountedOffer, which the callback type allows to be null.
        enqueue(retrofitOfferService.getOffersOnItem(urlPart, itemId, offerId, skip, limit), response, CountedOffer::class.java)
    }

    override fun reviewOffer(offerId: String, userId: String, rating: Int, review: String, response: Response<Unit>) {
        // The review and dispute calls give Unit as the expected type, so callers get no data back
        // on success.
        enqueue(retrofitOfferService.reviewOffer(offerId, userId, rating, review), response, Unit::class.java)
    }

    override fun disputeOffer(offerId: String, text: String, response: Response<Unit>) {
        enqueue(retrofitOfferService.disputeOffer(offerId, text), response, Unit::class.java)
    }

    override fun dispatchOffer(offerId: String, response: Response<Offer>) {
        // dispatch, collect and complete each pass the Offer from the response body straight to
        // the caller.
        enqueue(retrofitOfferService.dispatchOffer(offerId), response, Offer::class.java)
    }

    override fun collectOffer(offerId: String, response: Response<Offer>) {
        enqueue(retrofitOfferService.collectOffer(offerId), response, Offer::class.java)
    }

    override fun completeOffer(offerId: String, response: Response<Offer>) {
        enqueue(retrofitOfferService.completeOffer(offerId), response, Offer::class.java)
    }

}
