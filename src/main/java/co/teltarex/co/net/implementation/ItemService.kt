/*
 * Implements the item API by turning each request into a call on the Retrofit item service and
 * handing it to enqueue or enqueueAlgoliaList, which report back through the caller's Response.
 * Some methods wrap that Response to reshape the result first: getItem links the item's offer back
 * to the item, favouriting turns a Boolean reply into Unit, and editItem follows a successful edit
 * with getItem. addItem and editItem build multipart form parts through ItemImages and
 * ItemParameters. They drop null parts before sending, so the purchase, payment and delivery
 * fields go out only when getPaymentsEnabled returns true at the moment of the call.
 */
package co.teltarex.co.net.implementation

import co.teltarex.co.extension.enqueue
import co.teltarex.co.extension.enqueueAlgoliaList
import co.teltarex.co.manager.Manager
import co.teltarex.co.manager.interfaces.IFileCacheManager
import co.teltarex.co.model.Deal
import co.teltarex.co.model.FilterParams
import co.teltarex.co.model.Item
import co.teltarex.co.model.NewItem
import co.teltarex.co.model.Report
import co.teltarex.co.model.Response
import co.teltarex.co.model.algolia.AlgoliaSearchAllResult
import co.teltarex.co.net.ApiError
import co.teltarex.co.net.abstract_.IItemService
import co.teltarex.co.net.retrofit.RetrofitItemService
import co.teltarex.co.net.retrofit.RetrofitItemService.ItemImages
import co.teltarex.co.net.retrofit.RetrofitItemService.ItemParameters

import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * getPaymentsEnabled is a function rather than a stored flag, so each addItem or editItem call
 * reads its current value.
 */
class ItemService(private val retrofitItemService: RetrofitItemService, private val getPaymentsEnabled: () -> Boolean) : IItemService {

    override fun searchForItems(keyword: String, skip: Int, limit: Int, params: FilterParams, response: Response<in List<Item>>) {
        // Flattens FilterParams into positional arguments whose order must match
        // RetrofitItemService.searchForItems. A missing location or distance is passed as null,
        // the sort id is narrowed to Int, and each condition type is sent as its apiCode.
        enqueueAlgoliaList(retrofitItemService.run {
            searchForItems(
                    keyword,
                    params.myUniOnly,
                    skip,
                    limit,
                    params.location?.latitude?.toFloat(),
                    params.location?.longitude?.toFloat(),
                    params.distance?.toFloat(),
                    params.priceMax,
                    params.priceMin,
                    params.isFree,
                    params.sortByItem.id.toInt(),
                    params.category?.id,
                    params.conditionTypes.map { it.apiCode }
            )
        }, response)
    }

    override fun getSimilarItems(itemId: String, skip: Int, limit: Int, response: Response<in List<Item>>) {
        // Unlike the search and featured calls, this one goes through enqueue with List as the
        // result class rather than through enqueueAlgoliaList.
        enqueue(retrofitItemService.getSimilarItems(itemId, skip, limit), response, List::class.java)
    }

    override fun getFeaturedItems(limit: Int, response: Response<in List<Item>>) {
        enqueueAlgoliaList(retrofitItemService.getFeaturedItems(limit), response)
    }

    override fun getDeal(dealId: String, response: Response<in Deal>) {
        enqueue(retrofitItemService.getDeal(dealId), response, Deal::class.java)
    }

    override fun getItem(itemId: String, response: Response<in Item>) {
        // The wrapped Response sets the offer's item to the item it came with before passing it
        // on; an item with no offer is passed on unchanged. Errors go straight to the caller's
        // onError.
        enqueue(retrofitItemService.getItem(itemId), Response({ item: Item ->
            item.offer?.item = item
            response.onResponse(item)
        }, response.onError), Item::class.java)
    }

    override fun setFavourite(favourite: Boolean, itemId: String, response: Response<in Unit>) {
        if (favourite) {
            // The favourite call replies with a Boolean, which is discarded so the caller always
            // receives Unit; the unfavourite call is read as Unit directly.
            enqueue(retrofitItemService.favourite(itemId), Response({
                response.onResponse(Unit)
            }, response.onError), Boolean::class.java)
        } else {
            enqueue(retrofitItemService.unfavourite(itemId), response, Unit::class.java)
        }
    }

    override fun markAsSold(itemId: String, response: Response<in Unit>) {
        enqueue(retrofitItemService.markAsSold(itemId), response, Unit::class.java)
    }

    override fun addItem(newItem: NewItem, response: Response<in IdAndShortTokenWrapper>) {
        // ItemImages builds both the uploaded image part and the image URL part from the item's
        // cached keys, resolved through the file cache manager.
        val fileCacheManager = Manager.get(IFileCacheManager::class.java)
        val images = ItemImages(newItem.cachedKeys, fileCacheManager)

        // Declared without initialisers so that both branches below must assign every one of the
        // seven parts, which the compiler checks.
        val purchaseMethodAcceptOffers: RequestBody?
        val purchaseMethodBuyNow: RequestBody?
        val paymentMethodOnline: RequestBody?
        val paymentMethodCash: RequestBody?
        val deliveryMethodPostage: RequestBody?
        val deliveryMethodPostageCost: RequestBody?
        val deliveryMethodMeetInPerson: RequestBody?

        if (getPaymentsEnabled.invoke()) {
            // Each value is sent as its toString text as a form part, for example true becomes
            // "true".
            purchaseMethodAcceptOffers = newItem.purchaseMethodAcceptOffers.toString().toRequestBody(MultipartBody.FORM)
            purchaseMethodBuyNow = newItem.purchaseMethodBuyNow.toString().toRequestBody(MultipartBody.FORM)
            paymentMethodOnline = newItem.paymentMethodOnline.toString().toRequestBody(MultipartBody.FORM)
            paymentMethodCash = newItem.paymentMethodCash.toString().toRequestBody(MultipartBody.FORM)
            deliveryMethodPostage = newItem.deliveryMethodPostage.toString().toRequestBody(MultipartBody.FORM)
            deliveryMethodPostageCost = newItem.deliveryMethodPostageCost.toString().toRequestBody(MultipartBody.FORM)
            deliveryMethodMeetInPerson = newItem.deliveryMethodMeetInPerson.toString().toRequestBody(MultipartBody.FORM)
        } else {
            // Null parts are removed by filterValues before the request is sent, so with payments
            // disabled these seven fields are left out of the request entirely.
            purchaseMethodAcceptOffers = null
            purchaseMethodBuyNow = null
            paymentMethodOnline = null
            paymentMethodCash = null
            deliveryMethodPostage = null
            deliveryMethodPostageCost = null
            deliveryMethodMeetInPerson = null
        }

        // Arguments are positional and must follow the ItemParameters constructor order. A null
        // price is sent as "0", and the location name part is null when there is no location, so
        // it is then left out.
        val params = ItemParameters(
                newItem.title.toRequestBody(MultipartBody.FORM),
                newItem.description.toRequestBody(MultipartBody.FORM),
                newItem.pickedCategory.id.toRequestBody(MultipartBody.FORM),
                newItem.location?.latitude.toString().toRequestBody(MultipartBody.FORM),
                newItem.location?.longitude.toString().toRequestBody(MultipartBody.FORM),
                newItem.location?.name?.toRequestBody(MultipartBody.FORM),
                newItem.condition.apiCode.toString().toRequestBody(MultipartBody.FORM),
                (newItem.price ?: 0).toString().toRequestBody(MultipartBody.FORM),
                newItem.isFree.toString().toRequestBody(MultipartBody.FORM),
                purchaseMethodAcceptOffers,
                purchaseMethodBuyNow,
                paymentMethodOnline,
                paymentMethodCash,
                deliveryMethodPostage,
                deliveryMethodPostageCost,
                deliveryMethodMeetInPerson
        )
        // The request carries the image part, the URL part and the named form fields. Only
        // non-null entries survive the filter.
        enqueue(retrofitItemService.addItem(images.imagesPart, images.imageUrlsPart, params.map.filterValues { it != null } as HashMap<String, RequestBody>), response, IdAndShortTokenWrapper::class.java)
    }

    override fun editItem(item: Item, images: List<String>, response: Response<in Item>) {
        val fileCacheManager = Manager.get(IFileCacheManager::class.java)
        // Unlike addItem, the image keys come from the images argument rather than from the item
        // itself.
        val itemImages = ItemImages(images, fileCacheManager)

        val purchaseMethodAcceptOffers: RequestBody?
        val purchaseMethodBuyNow: RequestBody?
        val paymentMethodOnline: RequestBody?
        val paymentMethodCash: RequestBody?
        val deliveryMethodPostage: RequestBody?
        val deliveryMethodPostageCost: RequestBody?
        val deliveryMethodMeetInPerson: RequestBody?

        if (getPaymentsEnabled.invoke()) {
            purchaseMethodAcceptOffers = item.purchaseMethodAcceptOffers.toString().toRequestBody(MultipartBody.FORM)
            purchaseMethodBuyNow = item.purchaseMethodBuyNow.toString().toRequestBody(MultipartBody.FORM)
            paymentMethodOnline = item.paymentMethodOnline.toString().toRequestBody(MultipartBody.FORM)
            paymentMethodCash = item.paymentMethodCash.toString().toRequestBody(MultipartBody.FORM)
            deliveryMethodPostage = item.deliveryMethodPostage.toString().toRequestBody(MultipartBody.FORM)
            deliveryMethodPostageCost = item.deliveryMethodPostageCost.toString().toRequestBody(MultipartBody.FORM)
            deliveryMethodMeetInPerson = item.deliveryMethodMeetInPerson.toString().toRequestBody(MultipartBody.FORM)
        } else {
            purchaseMethodAcceptOffers = null
            purchaseMethodBuyNow = null
            paymentMethodOnline = null
            paymentMethodCash = null
            deliveryMethodPostage = null
            deliveryMethodPostageCost = null
            deliveryMethodMeetInPerson = null
        }

        // Mirrors addItem, but the free flag is derived from the price: 0.0 sends price "0.0" and
        // free "true", while a null price sends price "0" and free "false", because null == 0.0 is
        // false. A null description is sent as an empty string.
        val params = ItemParameters(
            item.name.toRequestBody(MultipartBody.FORM),
            item.description.orEmpty().toRequestBody(MultipartBody.FORM),
            item.newCategory.id.toRequestBody(MultipartBody.FORM),
            item.location?.latitude.toString().toRequestBody(MultipartBody.FORM),
            item.location?.longitude.toString().toRequestBody(MultipartBody.FORM),
            item.location?.name?.toRequestBody(MultipartBody.FORM),
            item.conditionType.toString().toRequestBody(MultipartBody.FORM),
            (item.price ?: 0).toString().toRequestBody(MultipartBody.FORM),
            (item.price == 0.0).toString().toRequestBody(MultipartBody.FORM),
            purchaseMethodAcceptOffers,
            purchaseMethodBuyNow,
            paymentMethodOnline,
            paymentMethodCash,
            deliveryMethodPostage,
            deliveryMethodPostageCost,
            deliveryMethodMeetInPerson
        )

        // The item id selects which item is edited, and it is reused below for the reload.
        val call = retrofitItemService.editItem(item.id, itemImages.imagesPart, itemImages.imageUrlsPart, params.map.filterValues { it != null } as HashMap<String, RequestBody>)

        // After a successful edit, reload the item so the caller gets the updated version
        enqueue(call, Response({
            // The edit reply is read as Unit and ignored. The caller's response is answered only
            // by this second request, so it also gets getItem's offer back-link, and a failure of
            // either request reaches onError.
            getItem(item.id, response)
        }, { error: ApiError ->
            response.onError(error)
        }), Unit::class.java)
    }

    override fun reportItem(itemId: String, reason: Report.Item, response: Response<in Unit>) {
        // The reason is sent as its enum position, so reordering the Report.Item constants changes
        // the code the server receives.
        enqueue(retrofitItemService.reportItem(itemId, reason.ordinal), response, Unit::class.java)
    }

    override fun deleteItem(itemId: String, response: Response<in Unit>) {
        enqueue(retrofitItemService.deleteItem(itemId), response, Unit::class.java)
    }

    override fun searchAll(keyword: String, limit: Int, myUniversity: Boolean, response: Response<in AlgoliaSearchAllResult>) {
        // The Retrofit method takes myUniversity before limit, which is the reverse of this
        // method's parameter order.
        enqueue(retrofitItemService.searchAll(keyword, myUniversity, limit), response, AlgoliaSearchAllResult::class.java)
    }

    data class ItemWrapper(var items: List<Item>)
    /**
     * The reply type of addItem, holding the new item's id and its shortToken.
     */
    data class IdAndShortTokenWrapper(val id: String, val shortToken: String)


}
