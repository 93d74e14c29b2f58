/*
 * Declares the Retrofit endpoints for item listings: reading, adding, editing, deleting, marking
 * sold, favouriting, reporting, similar and featured lists, search and deal lookup. Each endpoint
 * wraps its payload in Result. Nothing is sent until the returned Call is executed or enqueued.
 * The two nested helpers build the multipart payload for addItem and editItem. ItemParameters
 * gathers the text fields into a map keyed by form name, and ItemImages turns cache keys into file
 * parts or URL parts. A caller builds both first and then passes imagesPart, imageUrlsPart and the
 * parameter map together.
 */
package co.teltarex.co.net.retrofit

import co.teltarex.co.manager.interfaces.IFileCacheManager
import co.teltarex.co.model.Deal
import co.teltarex.co.model.Item
import co.teltarex.co.model.algolia.AlgoliaItem
import co.teltarex.co.model.algolia.AlgoliaSearchAllResult
import co.teltarex.co.net.Result
import co.teltarex.co.net.implementation.ItemService
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.PartMap
import retrofit2.http.Path
import retrofit2.http.Query

interface RetrofitItemService {
    /**
     * Form-encoded POST: the id travels in the request body as itemId, not in the path.
     */
    @FormUrlEncoded
    @POST("items/delete")
    fun deleteItem(
            @Field("itemId") itemId: String
    ): Call<Result<Unit>>

    @FormUrlEncoded
    @POST("items/markSold")
    fun markAsSold(
            @Field("itemId") itemId: String
    ): Call<Result<Unit>>

    /**
     * With encoded = true, itemId goes into the path as given, without percent-encoding, so a
     * value holding a slash or another reserved character changes the path itself.
     */
    @GET("items/{itemId}")
    fun getItem(
            @Path(value = "itemId", encoded = true)
            itemId: String
    ): Call<Result<Item>>

    /**
     * Has the same multipart shape as addItem, but the target item is named in the path. Each
     * entry of both PartMaps becomes its own part, named by its key.
     */
    @Multipart
    @POST("items/{itemId}")
    fun editItem(
            @Path(value = "itemId", encoded = true)
            itemId: String,
            @Part imagesPart: List<MultipartBody.Part>,
            @PartMap imageUrlsPart: HashMap<String, RequestBody>,
            @PartMap parameters: HashMap<String, RequestBody>
    ): Call<Result<Unit>>

    /**
     * Creates an item from image file parts, image URL parts and text parameters; the response
     * carries the new id and short token in IdAndShortTokenWrapper.
     */
    @Multipart
    @POST("items")
    fun addItem(
            @Part imagesPart: List<MultipartBody.Part>,
            @PartMap imageUrlsPart: HashMap<String, RequestBody>,
            @PartMap parameters: HashMap<String, RequestBody>
    ): Call<Result<ItemService.IdAndShortTokenWrapper>>

    /**
     * Collects the listing fields under the exact form names the endpoints send.
     */
    class ItemParameters(name: RequestBody,
                         description: RequestBody,
                         categoryId: RequestBody,
                         latitude: RequestBody?,
                         longitude: RequestBody?,
                         locationName: RequestBody?,
                         conditionType: RequestBody,
                         price: RequestBody,
                         isFree: RequestBody,
                         purchaseMethodAcceptOffers: RequestBody?,
                         purchaseMethodBuyNow: RequestBody?,
                         paymentMethodOnline: RequestBody?,
                         paymentMethodCash: RequestBody?,
                         deliveryMethodPostage: RequestBody?,
                         deliveryMethodPostageCost: RequestBody?,
                         deliveryMethodMeetInPerson: RequestBody?) {
        // Optional fields are stored even when null, so map always holds all sixteen keys and its
        // values are nullable, while the PartMap parameters of addItem and editItem take non-null
        // bodies.
        val map = HashMap<String, RequestBody?>()

        init {
            map["name"] = name
            map["description"] = description
            map["categoryId"] = categoryId
            map["latitude"] = latitude
            map["longitude"] = longitude
            map["locationName"] = locationName
            map["conditionType"] = conditionType
            map["price"] = price
            map["isFree"] = isFree
            map["purchaseMethodAcceptOffers"] = purchaseMethodAcceptOffers
            map["purchaseMethodBuyNow"] = purchaseMethodBuyNow
            map["paymentMethodOnline"] = paymentMethodOnline
            map["paymentMethodCash"] = paymentMethodCash
            map["deliveryMethodPostage"] = deliveryMethodPostage
            map["deliveryMethodPostageCost"] = deliveryMethodPostageCost
            map["deliveryMethodMeetInPerson"] = deliveryMethodMeetInPerson
        }
    }

    /**
     * Splits cached images into upload parts: each key is read from cacheManager and becomes a
     * file part on success. As a data class whose constructor holds only cacheKeys and
     * cacheManager, its equals, hashCode and copy consider just those two, not the built parts.
     */
    data class ItemImages(private val cacheKeys: List<String>, private val cacheManager: IFileCacheManager) {
        var imagesPart: List<MultipartBody.Part>
            private set
        var imageUrlsPart: HashMap<String, RequestBody>
            private set

        init {
            // Both branches share i, so numbering follows each key's position in cacheKeys. For
            // keys [a, b] where b cannot be read, a becomes file part image1Url with file name
            // image1.jpg, and b becomes imageUrlsPart entry image2Url holding the text b.
            var i = 0
            val imagesPart = ArrayList<MultipartBody.Part>()
            val imageUrlsPart = HashMap<String, RequestBody>()
            cacheKeys.forEach {
                val key = "image${++i}Url"
                try {
                    val file = cacheManager.getBytes(it)
                    val requestBody = file.toRequestBody("image/*".toMediaTypeOrNull())
                    imagesPart.add(MultipartBody.Part.createFormData(key, "image${i}.jpg", requestBody))

                } catch (t: Exception) {
                    // Keys that cannot be read from the cache are sent as image URLs instead
                    imageUrlsPart[key] = it.toRequestBody(MultipartBody.FORM)
                }
            }
            // The properties are assigned once, after the loop, from the locally built
            // collections; their setters are private, so outside code can only read them.
            this.imagesPart = imagesPart
            this.imageUrlsPart = imageUrlsPart
        }
    }


    /**
     * Paged with skip and limit, which are sent as query parameters alongside the reference
     * itemId.
     */
    @GET("items/similar")
    fun getSimilarItems(
            @Query("itemId") itemId: String,
            @Query("skip") skip: Int,
            @Query("limit") limit: Int): Call<Result<List<Item>>>

    /**
     * Favouriting answers with a Boolean, while unfavourite returns no payload.
     */
    @FormUrlEncoded
    @POST("favourite")
    fun favourite(
            @Field("itemId") itemId: String
    ): Call<Result<Boolean>>

    @FormUrlEncoded
    @POST("unfavourite")
    fun unfavourite(
            @Field("itemId") itemId: String
    ): Call<Result<Unit>>


    /**
     * Shares the algolia/items path with searchForItems; callers that omit featuredOnly send
     * showFeaturedOnly=true.
     */
    @GET("algolia/items")
    fun getFeaturedItems(
            @Query(value = "limit") limit: Int,
            @Query(value = "showFeaturedOnly") featuredOnly: Boolean = true
    ): Call<Result<List<AlgoliaItem>>>

    /**
     * Retrofit leaves null filters out of the query string. Each entry of conditionIds becomes its
     * own conditionIds[] parameter: [1, 3] gives conditionIds[]=1&conditionIds[]=3. Paging here
     * uses offset rather than skip.
     */
    @GET("algolia/items")
    fun searchForItems(
            @Query(value = "term") keyword: String,
            @Query(value = "myUniversity") withMyUniversityOnly: Boolean,
            @Query(value = "offset") skip: Int,
            @Query(value = "limit") limit: Int,
            @Query(value = "latitude") latitude: Float?,
            @Query(value = "longitude") longitude: Float?,
            @Query(value = "distance") distance: Float?,
            @Query(value = "priceMax") priceMax: Float?,
            @Query(value = "priceMin") priceMin: Float?,
            @Query(value = "includeFreeItems") includeFreeItem: Boolean,
            @Query(value = "sortId") sortId: Int?,
            @Query(value = "categoryId") categoryId: String?,
            @Query(value = "conditionIds[]") conditionIds: List<Int>?
    ): Call<Result<List<AlgoliaItem>>>


    /**
     * Takes only a term, the university flag and a limit; unlike searchForItems it has no offset
     * and no filters.
     */
    @GET("algolia/all")
    fun searchAll(
            @Query(value = "term") keyword: String,
            @Query(value = "myUniversity") withMyUniversityOnly: Boolean,
            @Query(value = "limit") limit: Int
    ): Call<Result<AlgoliaSearchAllResult>>

    /**
     * dealId goes into the path without percent-encoding, as with the item paths.
     */
    @GET("deals/{dealId}")
    fun getDeal(@Path(value = "dealId", encoded = true)
                dealId: String): Call<Result<Deal>>

    /**
     * The id is sent under the field name reportedItemId, together with a numeric reasonId.
     */
    @FormUrlEncoded
    @POST("items/reportItem")
    fun reportItem(@Field("reportedItemId")
                   itemId: String, @Field("reasonId")
                   reasonId: Int): Call<Result<Unit>>
}
