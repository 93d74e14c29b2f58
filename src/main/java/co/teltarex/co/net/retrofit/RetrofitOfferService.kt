/*
 * Declares the Retrofit endpoints for offers between items. They cover listing offers on an item
 * and choosing one's own items to offer. They also cover making, withdrawing and retracting
 * offers, the seller's accept and decline, and the collect, dispatch, dispute and complete steps.
 * The rest are the selling and buying lists and counts, and reviewing the other user. Lists page
 * with skip and limit, and several of the calls on a single offer answer with an Offer.
 */
package co.teltarex.co.net.retrofit

import co.teltarex.co.model.BuyingCount
import co.teltarex.co.model.CountedOffer
import co.teltarex.co.model.Item
import co.teltarex.co.model.Offer
import co.teltarex.co.model.SellingCount
import co.teltarex.co.net.Result
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface RetrofitOfferService {

    /**
     * The caller supplies the whole relative path, inserted with encoded = true, so slashes in url
     * stay as path separators; offerId is left out of the query when null.
     */
    @GET("{url}")
    fun getOffersOnItem(
        @Path(value = "url", encoded = true)
        url: String,
        @Query(value = "itemId") itemId: String,
        @Query(value = "offerId") offerId: String?,
        @Query(value = "skip") skip: Int,
        @Query(value = "limit") limit: Int
    ): Call<Result<CountedOffer>>

    /**
     * Lists the caller's own items for the target itemId, paged by skip and limit.
     */
    @GET("my-unoffered-items")
    fun getMyItemsForOffer(
        @Query(value = "itemId") itemId: String,
        @Query(value = "skip") skip: Int,
        @Query(value = "limit") limit: Int
    ): Call<Result<List<Item>>>

    /**
     * The item ids go in the single form field from as one String, with cash sent as a Float and
     * returnOfferId as a Boolean; the answer is a String.
     */
    @FormUrlEncoded
    @POST("offers/make")
    fun makeOffer(
        @Field("from") myItemsIds: String,
        @Field("to") toItemId: String,
        @Field("cash") cash: Float,
        @Field("returnOfferId") returnOfferId: Boolean
    ): Call<Result<String>>

    /**
     * withdrawOffer and deleteOffer both post only offerId and return a Boolean; they differ only
     * in path.
     */
    @FormUrlEncoded
    @POST("offers/withdraw")
    fun withdrawOffer(
        @Field("offerId") offerId: String
    ): Call<Result<Boolean>>

    @FormUrlEncoded
    @POST("offers/retract")
    fun deleteOffer(
        @Field("offerId") offerId: String
    ): Call<Result<Boolean>>


    /**
     * declineOffer and acceptOffer post offerId to the selling paths and both answer with an
     * Offer.
     */
    @FormUrlEncoded
    @POST("selling/decline")
    fun declineOffer(@Field("offerId") offerId: String): Call<Result<Offer>>

    @FormUrlEncoded
    @POST("selling/accept")
    fun acceptOffer(@Field("offerId") offerId: String): Call<Result<Offer>>


    /**
     * The offer id goes into the path without percent-encoding and no body fields are sent, so no
     * form encoding is declared; dispatch and complete follow the same pattern.
     */
    @POST("offers/{offerId}/collect")
    fun collectOffer(
        @Path(value = "offerId", encoded = true)
        offerId: String
    ): Call<Result<Offer>>

    @POST("offers/{offerId}/dispatch")
    fun dispatchOffer(
        @Path(value = "offerId", encoded = true)
        offerId: String
    ): Call<Result<Offer>>

    @FormUrlEncoded
    @POST("offers/{offerId}/dispute")
    fun disputeOffer(
        @Path(value = "offerId", encoded = true)
        offerId: String, @Field(value = "text") issueText: String
    ): Call<Result<Unit>>

    @POST("offers/{offerId}/complete")
    fun completeOffer(
        @Path(value = "offerId", encoded = true)
        offerId: String
    ): Call<Result<Offer>>

    /**
     * The selling lists share skip and limit paging; this one returns Item, and the others return
     * Offer.
     */
    @GET("selling/items")
    fun getSellingItems(@Query("skip") skip: Int, @Query("limit") limit: Int): Call<Result<List<Item>>>

    /**
     * Counts take no parameters and return a single summary object.
     */
    @GET("selling/counts")
    fun getSellingCount(): Call<Result<SellingCount>>

    @GET("selling/active")
    fun getSellingOffers(@Query("skip") skip: Int, @Query("limit") limit: Int): Call<Result<List<Offer>>>

    @GET("selling/sold")
    fun getSellingSold(@Query("skip") skip: Int, @Query("limit") limit: Int): Call<Result<List<Offer>>>

    @GET("selling/rejected")
    fun getSellingDeclined(@Query("skip") skip: Int, @Query("limit") limit: Int): Call<Result<List<Offer>>>

    @GET("selling/accepted")
    fun getSellingAccepted(@Query("skip") skip: Int, @Query("limit") limit: Int): Call<Result<List<Offer>>>


    @GET("buying/counts")
    fun getBuyingCount(): Call<Result<BuyingCount>>

    @GET("buying/active")
    fun getBuyingActive(@Query("skip") skip: Int, @Query("limit") limit: Int): Call<Result<List<Offer>>>

    @GET("buying/rejected")
    fun getBuyingDeclined(@Query("skip") skip: Int, @Query("limit") limit: Int): Call<Result<List<Offer>>>

    @GET("buying/accepted")
    fun getBuyingAccepted(@Query("skip") skip: Int, @Query("limit") limit: Int): Call<Result<List<Offer>>>

    @GET("buying/completed")
    fun getBuyingCompleted(@Query("skip") skip: Int, @Query("limit") limit: Int): Call<Result<List<Offer>>>

    /**
     * Sends the rating as an Int and the review as text, tied to offerId and otherUserId.
     */
    @FormUrlEncoded
    @POST("users/review")
    fun reviewOffer(
        @Field("offerId") offerId: String, @Field("otherUserId") userId: String,
        @Field("rating") rating: Int, @Field("review") review: String
    )
            : Call<Result<Unit>>
}
