/*
 * Declares the offer lifecycle between buyer and seller: making, accepting, declining,
 * dispatching, collecting, completing, disputing, reviewing, withdrawing and deleting offers, plus
 * paged buying and selling lists and their counts. Accept, collect, complete, decline and dispatch
 * yield an Offer, delete yields a Boolean, and dispute, review and withdraw yield Unit. Paged
 * lists take skip and limit before the Response.
 */
package co.teltarex.co.net.abstract_

import co.teltarex.co.model.BuyingCount
import co.teltarex.co.model.CountedOffer
import co.teltarex.co.model.Item
import co.teltarex.co.model.Offer
import co.teltarex.co.model.Response
import co.teltarex.co.model.SellingCount

interface IOfferService: IService {

    fun acceptOffer(offerId: String, response: Response<Offer>)
    fun collectOffer(offerId: String, response: Response<Offer>)
    fun completeOffer(offerId: String, response: Response<Offer>)
    fun declineOffer(offerId: String, response: Response<Offer>)
    fun deleteOffer(offerId: String, response: Response<Boolean>)
    fun dispatchOffer(offerId: String, response: Response<Offer>)
    fun disputeOffer(offerId: String, text: String, response: Response<Unit>)
    /**
     * offerId is nullable, and so is the CountedOffer type argument of the response.
     */
    fun geOffersOnItem(itemId: String, offerId: String?, type: Offer.Type, state: Offer.AbsoluteState, skip: Int, limit: Int, response: Response<CountedOffer?>)
    fun getBuyingAccepted(skip: Int, limit: Int, response: Response<List<Offer>>)
    fun getBuyingActive(skip: Int, limit: Int, response: Response<List<Offer>>)
    fun getBuyingCompleted(skip: Int, limit: Int, response: Response<List<Offer>>)
    fun getBuyingCount(response: Response<BuyingCount>)
    fun getBuyingDeclined(skip: Int, limit: Int, response: Response<List<Offer>>)
    /**
     * Unlike the other lists here, limit comes after response and defaults to 0.
     */
    fun getMyItemsForOffer(itemId: String, skip: Int, response: Response<List<Item>>, limit: Int = 0)
    fun getSellingAccepted(skip: Int, limit: Int, response: Response<List<Offer>>)
    fun getSellingCount(response: Response<SellingCount>)
    fun getSellingDeclined(skip: Int, limit: Int, response: Response<List<Offer>>)
    fun getSellingItems(skip: Int, limit: Int, response: Response<List<Item>>)
    fun getSellingOffers(skip: Int, limit: Int, response: Response<List<Offer>>)
    fun getSellingSold(skip: Int, limit: Int, response: Response<List<Offer>>)
    /**
     * An offer combines the caller's item ids with a Float cash amount toward toItemId; the
     * response carries a String.
     */
    fun makeOffer(myItemsIds: List<String>, toItemId: String, cash: Float, response: Response<String>)
    fun reviewOffer(offerId: String, userId: String, rating: Int, review: String, response: Response<Unit>)
    fun withdrawOffer(offerId: String, response: Response<Unit>)
}
