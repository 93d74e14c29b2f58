/*
 * Maps the payment interface's account, address, purchase, card, balance, transaction, credit and
 * bank-account calls onto Retrofit calls. Each call is handed, with the caller's Response callback
 * and the expected result class, to the enqueue or enqueuePlain extension. Purchases and card
 * saving chain requests. The client IP is first fetched as plain text, then trimmed and sent with
 * the PreAuthData fields. Each later request starts only inside the success callback of the one
 * before it, while every error callback forwards straight to the caller's onError.
 */
package co.teltarex.co.net.implementation

import co.teltarex.co.extension.enqueue
import co.teltarex.co.extension.enqueuePlain
import co.teltarex.co.manager.Manager
import co.teltarex.co.manager.interfaces.IFileCacheManager
import co.teltarex.co.model.Address
import co.teltarex.co.model.AddressSuggestion
import co.teltarex.co.model.Balance
import co.teltarex.co.model.BankAccount
import co.teltarex.co.model.BuyNowResult
import co.teltarex.co.model.CardRegistration
import co.teltarex.co.model.CountedData
import co.teltarex.co.model.Country
import co.teltarex.co.model.Credit
import co.teltarex.co.model.PaymentCard
import co.teltarex.co.model.PaymentsAccount
import co.teltarex.co.model.PersonalInfo
import co.teltarex.co.model.PreAuthData
import co.teltarex.co.model.Response
import co.teltarex.co.model.SelectedCredit
import co.teltarex.co.model.Transaction
import co.teltarex.co.net.abstract_.IPaymentService
import co.teltarex.co.net.retrofit.RetrofitPaymentService

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Adapts IPaymentService onto RetrofitPaymentService. The user id is read through the lambda on
 * every call, so each request carries whoever is signed in at that moment, or "" if nobody is.
 */
class PaymentService(
    private val getCurrentUserId: () -> String,
    private val retrofitPaymentService: RetrofitPaymentService
) :
    IPaymentService {

    //-----------------------
    // Payments account
    //-----------------------
    override fun getNationalities(response: Response<in List<Country>>) {
        // Only the raw List class is passed as the result type here, as in every list-returning
        // method below, so this argument carries no element type.
        enqueue(
            retrofitPaymentService.getNationalities(),
            response,
            List::class.java
        )
    }

    /**
     * Takes no arguments and sends no user id, like getNationalities.
     */
    override fun getCountriesOfResidence(response: Response<in List<Country>>) {
        enqueue(
            retrofitPaymentService.getCountriesOfResidence(),
            response,
            List::class.java
        )
    }

    /**
     * Sends no user id, unlike the edit below. Nationality and country of residence are reduced to
     * their shortcode strings before sending.
     */
    override fun createPaymentsAccount(
        personalInfo: PersonalInfo,
        response: Response<in PaymentsAccount>
    ) {
        enqueue(
            retrofitPaymentService.createPaymentAccount(
                personalInfo.firstName,
                personalInfo.lastName,
                personalInfo.birthDate,
                personalInfo.nationality.shortcode,
                personalInfo.countryOfResidence.shortcode
            ), response, PaymentsAccount::class.java
        )
    }

    override fun editPaymentsAccount(
        personalInfo: PersonalInfo,
        response: Response<in PaymentsAccount>
    ) {
        // Unlike creation, editing sends the current user id.
        enqueue(
            retrofitPaymentService.editPaymentAccount(
                getCurrentUserId(),
                personalInfo.firstName,
                personalInfo.lastName,
                personalInfo.birthDate,
                personalInfo.nationality.shortcode,
                personalInfo.countryOfResidence.shortcode
            ), response, PaymentsAccount::class.java
        )
    }

    /**
     * Sends every cached image in one multipart request together with the current user id.
     */
    override fun uploadPaymentsAccountIdentityProof(
        imageCacheKeys: List<String>,
        response: Response<in Unit>
    ) {
        // The file cache manager is looked up through Manager on each call rather than held as a
        // field.
        val fileCacheManager = Manager.get(IFileCacheManager::class.java)
        val files: MutableList<MultipartBody.Part> = mutableListOf()
        // Part names come from the list position. For example, keys [a, b, c] become parts file1,
        // file2 and file3, with file names file1.jpg, file2.jpg and file3.jpg. An empty key list
        // still sends the request, with no parts.
        imageCacheKeys.forEachIndexed { index, cacheKey ->
            val fileName = "file${index + 1}"
            files.add(
                MultipartBody.Part.createFormData(
                    fileName,
                    "${fileName}.jpg",
                    fileCacheManager.getBytes(cacheKey).toRequestBody("image/*".toMediaTypeOrNull())
                )
            )
        }
        enqueue(
            retrofitPaymentService.uploadPaymentsAccountIdentityProof(
                getCurrentUserId(), files
            ),
            response, Unit::class.java
        )
    }

    /**
     * The account is fetched for whichever user id the lambda returns at call time.
     */
    override fun getPaymentsAccount(response: Response<in PaymentsAccount>) {
        enqueue(
            retrofitPaymentService.getPaymentsAccount(
                getCurrentUserId()
            ), response, PaymentsAccount::class.java
        )
    }


    //---------------
    // Addresses
    //---------------
    override fun getAutocompleteAddresses(
        postCode: String,
        response: Response<in List<AddressSuggestion>>
    ) {
        // The caller's callback is wrapped, so each suggestion has its postCode overwritten with
        // the searched post code before the list is forwarded. Errors pass through unchanged.
        enqueue(
            retrofitPaymentService.getAutocompleteAddresses(postCode),
            Response({
                // The suggestion objects are changed in place, so the caller receives the same
                // instances with postCode set.
                it.forEach { it.postCode = postCode }
                response.onResponse(it)
            }, { response.onError(it) }),
            List::class.java
        )
    }

    override fun getAddresses(response: Response<in List<Address>>) {
        enqueue(
            retrofitPaymentService.getAddresses(),
            response,
            List::class.java
        )
    }

    /**
     * Sends no id. The fields go in the same order that updateAddress uses after its id argument.
     */
    override fun createAddress(address: Address, response: Response<in Address>) {
        enqueue(
            retrofitPaymentService.createAddress(
                address.fullName,
                address.addressLine1,
                address.addressLine2,
                address.city,
                address.county,
                address.postCode,
                address.countryCode,
                address.isDefault
            ), response, Address::class.java
        )
    }

    /**
     * Identical to createAddress except that address.id goes first, identifying the record to
     * change.
     */
    override fun updateAddress(address: Address, response: Response<in Address>) {
        enqueue(
            retrofitPaymentService.updateAddress(
                address.id,
                address.fullName,
                address.addressLine1,
                address.addressLine2,
                address.city,
                address.county,
                address.postCode,
                address.countryCode,
                address.isDefault
            ), response, Address::class.java
        )
    }

    /**
     * Sends only the address id; the result is Unit.
     */
    override fun makeDefaultAddress(addressId: String, response: Response<in Unit>) {
        enqueue(
            retrofitPaymentService.makeDefaultAddress(addressId),
            response,
            Unit::class.java
        )
    }

    override fun deleteAddress(addressId: String, response: Response<in Unit>) {
        enqueue(
            retrofitPaymentService.deleteAddress(addressId),
            response,
            Unit::class.java
        )
    }

    //------------
    // BuyNow
    //------------
    override fun buyNow(
        itemId: String,
        deliveryAddressId: String?,
        paymentCardId: String?,
        selectedCredit: SelectedCredit?,
        preAuthData: PreAuthData,
        response: Response<in BuyNowResult>
    ) {
        // For example, card null and credit null gives true. A card id, or a selected credit on
        // its own, gives false. The two flags passed below are always opposites of each other.
        val cashPayment = paymentCardId == null && selectedCredit == null
        // The IP request runs first. Its failure goes to response.onError, so the purchase request
        // is never sent. On success the IP text is trimmed before use.
        enqueuePlain(retrofitPaymentService.getIpAddress(), Response({
            // The first two flags are true/false when deliveryAddressId is null and false/true
            // otherwise. Credits are sent as a list of ids, or null when no credit is selected.
            enqueue(
                retrofitPaymentService.buyNow(
                    itemId,
                    deliveryAddressId == null,
                    deliveryAddressId != null,
                    cashPayment,
                    !cashPayment,
                    deliveryAddressId,
                    paymentCardId,
                    selectedCredit?.credits?.map { it.id },
                    it.trim(),
                    preAuthData.javaEnabled,
                    preAuthData.language,
                    preAuthData.colorDepth,
                    preAuthData.screenHeight,
                    preAuthData.screenWidth,
                    preAuthData.timeZoneOffset,
                    preAuthData.userAgent,
                    preAuthData.javascriptEnabled
                ), response, BuyNowResult::class.java
            )
        }, response.onError), String::class.java)
    }

    /**
     * Same flow and argument order as buyNow, but keyed by offerId and sent to the pay endpoint. A
     * change to one argument list likely needs the same change in the other.
     */
    override fun pay(
        offerId: String,
        deliveryAddressId: String?,
        paymentCardId: String?,
        selectedCredit: SelectedCredit?,
        preAuthData: PreAuthData,
        response: Response<in BuyNowResult>
    ) {
        // Computed exactly as in buyNow: true only when both the card id and the selected credit
        // are null.
        val cashPayment = paymentCardId == null && selectedCredit == null
        enqueuePlain(retrofitPaymentService.getIpAddress(), Response({
            enqueue(
                retrofitPaymentService.pay(
                    offerId,
                    deliveryAddressId == null,
                    deliveryAddressId != null,
                    cashPayment,
                    !cashPayment,
                    deliveryAddressId,
                    paymentCardId,
                    selectedCredit?.credits?.map { it.id },
                    it.trim(),
                    preAuthData.javaEnabled,
                    preAuthData.language,
                    preAuthData.colorDepth,
                    preAuthData.screenHeight,
                    preAuthData.screenWidth,
                    preAuthData.timeZoneOffset,
                    preAuthData.userAgent,
                    preAuthData.javascriptEnabled
                ), response, BuyNowResult::class.java
            )
        }, response.onError), String::class.java)
    }

    //-----------
    // Cards
    //-----------
    override fun addCard(
        preAuthData: PreAuthData,
        cardNumber: String,
        cardName: String,
        expiry: String,
        cvc: String,
        isDefault: Boolean,
        storeCard: Boolean,
        address: Address,
        response: Response<in PaymentCard>
    ) {
        // Three requests run in sequence. The first creates a registration. The second posts the
        // card details to that registration's URL and returns a string. The third sends
        // registerData.id with that string. Failure at any step ends the chain through
        // response.onError.
        registerCard(cardName, isDefault, storeCard, address, Response({ registerData ->
            registerCardUrl(
                registerData, cardNumber, expiry, cvc,
                Response(
                    { url ->
                        registerCardData(
                            preAuthData,
                            registerData.id,
                            url,
                            response
                        )
                    },
                    response.onError
                )
            )
        }, response.onError))
    }

    /**
     * The currency is fixed to "GBP". The cardholder name and billing fields come from the given
     * Address.
     */
    private fun registerCard(
        cardName: String,
        isDefault: Boolean,
        storeCard: Boolean,
        address: Address,
        response: Response<in CardRegistration>
    ) {
        enqueue(
            retrofitPaymentService.registerCard(
                "GBP", cardName, address.fullName,
                address.addressLine1, address.addressLine2,
                address.city, address.county, address.postCode,
                address.countryCode, isDefault, storeCard
            ), response, CardRegistration::class.java
        )
    }

    /**
     * Public but not part of the interface. The registration URL, access key and pre-registration
     * data all come from the first step's CardRegistration.
     */
    fun registerCardUrl(
        cardRegistration: CardRegistration,
        cardNumber: String,
        expiry: String,
        cvc: String,
        response: Response<in String>
    ) {
        // Plain enqueue is used, so the raw response text becomes the registration data for the
        // next step. Slashes are stripped from the expiry, so "12/25" is sent as "1225".
        enqueuePlain(
            retrofitPaymentService.registerCardUrl(
                cardRegistration.cardRegistrationUrl, cardRegistration.accessKey,
                cardRegistration.preRegistrationData, cardNumber,
                expiry.replace("/", ""), cvc
            ), response, String::class.java
        )
    }

    /**
     * Fetches the IP first, as buyNow does, then sends it trimmed with the registration id, the
     * data from the card-URL step and the PreAuthData fields.
     */
    fun registerCardData(
        preAuthData: PreAuthData,
        cardRegistrationId: String,
        registrationData: String,
        response: Response<in PaymentCard>
    ) {
        enqueuePlain(retrofitPaymentService.getIpAddress(), Response({
            enqueue(
                retrofitPaymentService.registerCardData(
                    cardRegistrationId, registrationData, it.trim(),
                    preAuthData.javaEnabled,
                    preAuthData.language,
                    preAuthData.colorDepth,
                    preAuthData.screenHeight,
                    preAuthData.screenWidth,
                    preAuthData.timeZoneOffset,
                    preAuthData.userAgent,
                    preAuthData.javascriptEnabled
                ), response, PaymentCard::class.java
            )
        }, response.onError), String::class.java)
    }

    /**
     * Returns the saved payment cards as a raw List.
     */
    override fun getCards(response: Response<in List<PaymentCard>>) {
        enqueue(
            retrofitPaymentService.getCards(),
            response,
            List::class.java
        )
    }

    /**
     * Sends only the card id; the result is Unit.
     */
    override fun makeDefaultCard(cardId: String, response: Response<in Unit>) {
        enqueue(
            retrofitPaymentService.makeDefaultCard(cardId),
            response,
            Unit::class.java
        )
    }

    /**
     * Sends only the card id; the result is Unit.
     */
    override fun deleteCard(cardId: String, response: Response<in Unit>) {
        enqueue(
            retrofitPaymentService.deleteCard(cardId),
            response,
            Unit::class.java
        )
    }

    /**
     * Takes no arguments and returns a single Balance object.
     */
    override fun getBalance(response: Response<in Balance>) {
        enqueue(
            retrofitPaymentService.getBalance(),
            response,
            Balance::class.java
        )
    }

    /**
     * skip and limit are passed through unchanged for paging.
     */
    override fun getTransactions(skip: Int, limit: Int, response: Response<in List<Transaction>>) {
        enqueue(
            retrofitPaymentService.getTransactions(skip, limit),
            response,
            List::class.java
        )
    }

    /**
     * Paged like getTransactions, but the result is parsed as CountedData, passed by its raw
     * class.
     */
    override fun getPendingTransactions(
        skip: Int,
        limit: Int,
        response: Response<in CountedData<Transaction>>
    ) {
        enqueue(
            retrofitPaymentService.getPendingTransactions(skip, limit),
            response,
            CountedData::class.java
        )
    }

    /**
     * The amount is sent as a Double exactly as given; no rounding or range check is done here.
     */
    override fun withdraw(amount: Double, response: Response<in Unit>) {
        enqueue(
            retrofitPaymentService.withdraw(amount),
            response,
            Unit::class.java
        )
    }

    /**
     * The code string is sent unchanged.
     */
    override fun redeem(code: String, response: Response<in Unit>) {
        enqueue(
            retrofitPaymentService.redeem(code),
            response,
            Unit::class.java
        )
    }

    /**
     * skip and limit are passed through unchanged for paging.
     */
    override fun getCreditCodes(skip: Int, limit: Int, response: Response<in List<Credit>>) {
        enqueue(
            retrofitPaymentService.getCreditCodes(skip, limit),
            response,
            List::class.java
        )
    }

    //--------------------
    // Bank accounts
    //--------------------
    override fun createBankAccount(bankAccount: BankAccount, response: Response<in Unit>) {
        // Sends no user id or account id. The address fields come first, then sort code and
        // account number.
        enqueue(
            retrofitPaymentService.createBankAccount(
                bankAccount.fullName,
                bankAccount.addressLine1, bankAccount.addressLine2,
                bankAccount.city, bankAccount.county,
                bankAccount.postCode, bankAccount.countryCode,
                bankAccount.sortCode, bankAccount.accountNumber
            ), response, Unit::class.java
        )
    }

    /**
     * Delegates to createBankAccount, so an edit sends the same request, with the same fields and
     * no id.
     */
    override fun editBankAccount(bankAccount: BankAccount, response: Response<in Unit>) {
        createBankAccount(bankAccount, response)
    }

    /**
     * Returns the saved bank accounts as a raw List.
     */
    override fun getBankAccounts(response: Response<in List<BankAccount>>) {
        enqueue(
            retrofitPaymentService.getBankAccounts(), response,
            List::class.java
        )
    }


}
