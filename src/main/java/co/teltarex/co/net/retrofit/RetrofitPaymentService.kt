/*
 * Declares the Retrofit endpoints for the payment side of the app: saved cards and card
 * registration, delivery addresses and postcode lookup, payments accounts, credit codes, buying
 * and paying, wallet balance, transactions, withdrawals, bank accounts and country lists. Retrofit
 * generates the implementation, so each method only returns a Call and nothing is sent until the
 * caller executes or enqueues it. Most replies are parsed into the app's Result wrapper.
 * registerCardUrl and getIpAddress instead read the raw body as a String. Relative paths resolve
 * against the Retrofit base URL, while the two @Url methods take their whole address on each call.
 */
package co.teltarex.co.net.retrofit

import co.teltarex.co.App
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
import co.teltarex.co.model.Transaction
import co.teltarex.co.net.Result
import okhttp3.MultipartBody
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Url

interface RetrofitPaymentService {

    /**
     * Paths are private const vals because annotation arguments must be compile-time constants.
     * String templates built from them, such as "$DELIVERY_ADDRESSES_URL/{addressId}", still count
     * as constants.
     */
    companion object {

        /**
         * This is the only constant that ends with a slash, so CREDIT_URL + "{code}/redeem" yields
         * paperclipCredit/{code}/redeem. The templates built from the other constants add the
         * slash themselves.
         */
        private const val CREDIT_URL = "paperclipCredit/"

        private const val PAYMENTS_ACCOUNTS_URL = "paymentsAccounts"

        private const val PAYMENT_CARDS_URL = "paymentCards"

        private const val DELIVERY_ADDRESSES_URL = "deliveryAddresses"

        private const val FIND_ADDRESSES_URL = "findAddresses"

        private const val BANK_ACCOUNTS_URL = "bankAccounts"
    }

    /**
     * There is no leading slash, so the path resolves under the base URL's path instead of
     * replacing it. The same holds for every relative path here.
     */
    @GET(PAYMENT_CARDS_URL)
    fun getCards(): Call<Result<List<PaymentCard>>>

    @GET(DELIVERY_ADDRESSES_URL)
    fun getAddresses(): Call<Result<List<Address>>>

    @POST("cardRegistrations")
    @FormUrlEncoded
    fun registerCard(@Field("currency") currency: String,
                     @Field("nameOnCard") cardName: String,
                     @Field("fullName") fullName: String,
                     @Field("addressLine1") addressLine1: String,
                     @Field("addressLine2") addressLine2: String?,
                     @Field("city") city: String,
                     @Field("county") county: String,
                     @Field("postCode") postCode: String,
                     @Field("countryCode") countryCode: String,
                     @Field("isDefault") isDefault: Boolean,
                     @Field("storeCard") storeCard: Boolean): Call<Result<CardRegistration>>

    @POST
    @FormUrlEncoded
    fun registerCardUrl(@Url url: String,
                        @Field("accessKeyRef") accessKeyRef: String,
                        @Field("data") preRegistrationData: String,
                        @Field("cardNumber") cardNumber: String,
                        @Field("cardExpirationDate") cardExpirationDate: String,
                        @Field("cardCvx") cvc: String): Call<String>

    /**
     * With encoded = true, cardRegistrationId is inserted without percent-encoding, so it must
     * already be URL-safe; a "/" in it would add a path segment. The browser fields after data,
     * from ipAddress through javascriptEnabled, are the same set that buyNow and pay send.
     */
    @POST("cardRegistrations/{cardRegistrationId}")
    @FormUrlEncoded
    fun registerCardData(@Path("cardRegistrationId", encoded = true) cardRegistrationId: String,
                         @Field("data") data: String,
                         @Field("ipAddress") ipAddress: String,
                         @Field("javaEnabled") javaEnabled: Boolean,
                         @Field("language") language: String,
                         @Field("colorDepth") colorDepth: Int,
                         @Field("screenHeight") screenHeight: Int,
                         @Field("screenWidth") screenWidth: Int,
                         @Field("timeZoneOffset") timeZoneOffset: Int,
                         @Field("userAgent") userAgent: String,
                         @Field("javascriptEnabled") javascriptEnabled: Boolean): Call<Result<PaymentCard>>

    /**
     * The postcode goes as a query value that Retrofit percent-encodes, so "AB1 2CD" is sent as
     * postCode=AB1%202CD.
     */
    @GET(FIND_ADDRESSES_URL)
    fun getAutocompleteAddresses(@Query("postCode") postCode: String): Call<Result<List<AddressSuggestion>>>

    /**
     * This call sends no body fields: the action is chosen by the path suffix, and Result<Unit>
     * means only success or failure is read.
     */
    @POST("$DELIVERY_ADDRESSES_URL/{addressId}/makeDefault")
    fun makeDefaultAddress(@Path("addressId", encoded = true) addressId: String): Call<Result<Unit>>

    /**
     * Deletion is a POST to .../delete, not an HTTP DELETE.
     */
    @POST("$DELIVERY_ADDRESSES_URL/{addressId}/delete")
    fun deleteAddress(@Path("addressId", encoded = true) addressId: String): Call<Result<Unit>>

    /**
     * The form holds the same address fields that registerCard sends, without the card ones. A
     * null addressLine2 is left out of the form.
     */
    @FormUrlEncoded
    @POST(DELIVERY_ADDRESSES_URL)
    fun createAddress(@Field("fullName") fullName: String,
                      @Field("addressLine1") addressLine1: String,
                      @Field("addressLine2") addressLine2: String?,
                      @Field("city") city: String,
                      @Field("county") county: String,
                      @Field("postCode") postCode: String,
                      @Field("countryCode") countryCode: String,
                      @Field("isDefault") isDefault: Boolean): Call<Result<Address>>

    /**
     * birthDate, nationality and countryOfResidence are plain strings, and this interface applies
     * no format to them.
     */
    @FormUrlEncoded
    @POST(PAYMENTS_ACCOUNTS_URL)
    fun createPaymentAccount(@Field("firstName") firstName: String,
                             @Field("lastName") lastName: String,
                             @Field("birthDate") birthDate: String,
                             @Field("nationality") nationality: String,
                             @Field("countryOfResidence") countryOfResidence: String): Call<Result<PaymentsAccount>>

    /**
     * The form is the same as createPaymentAccount, posted to the account's own path. userId is
     * inserted without encoding.
     */
    @FormUrlEncoded
    @POST("$PAYMENTS_ACCOUNTS_URL/{userId}")
    fun editPaymentAccount(@Path("userId", encoded = true) userId: String,
                           @Field("firstName") firstName: String,
                           @Field("lastName") lastName: String,
                           @Field("birthDate") birthDate: String,
                           @Field("nationality") nationality: String,
                           @Field("countryOfResidence") countryOfResidence: String): Call<Result<PaymentsAccount>>

    @Multipart
    @POST("$PAYMENTS_ACCOUNTS_URL/{userId}/uploadIdentityProof")
    fun uploadPaymentsAccountIdentityProof(@Path("userId", encoded = true) userId: String,
                                           @Part images: List<MultipartBody.Part>): Call<Result<Unit>>

    @GET("$PAYMENTS_ACCOUNTS_URL/{userId}")
    fun getPaymentsAccount(@Path("userId", encoded = true) userId: String): Call<Result<PaymentsAccount>>

    /**
     * Updating is a POST to the address path, not a PUT. The form is the same as createAddress.
     */
    @FormUrlEncoded
    @POST("$DELIVERY_ADDRESSES_URL/{addressId}")
    fun updateAddress(@Path("addressId", encoded = true) addressId: String,
                      @Field("fullName") fullName: String,
                      @Field("addressLine1") addressLine1: String,
                      @Field("addressLine2") addressLine2: String?,
                      @Field("city") city: String,
                      @Field("county") county: String,
                      @Field("postCode") postCode: String,
                      @Field("countryCode") countryCode: String,
                      @Field("isDefault") isDefault: Boolean): Call<Result<Address>>

    /**
     * Kotlin callers that omit url get the server's "ip", which answers with the caller's public
     * IP address as text.
     */
    @GET
    fun getIpAddress(@Url url: String = App.API.serverUrl + "ip"): Call<String>

    /**
     * This call and deleteCard mirror the address makeDefault/delete pair, under paymentCards.
     */
    @POST("$PAYMENT_CARDS_URL/{cardId}/makeDefault")
    fun makeDefaultCard(@Path("cardId", encoded = true) cardId: String): Call<Result<Unit>>

    @POST("$PAYMENT_CARDS_URL/{cardId}/delete")
    fun deleteCard(@Path("cardId", encoded = true) cardId: String): Call<Result<Unit>>

    /**
     * The path spells out the prefix that CREDIT_URL holds. skip and limit go as query values, so
     * skip=20 and limit=10 give ?skip=20&limit=10.
     */
    @GET("paperclipCredit/available")
    fun getCreditCodes(@Query("skip") skip: Int,
                       @Query("limit") limit: Int): Call<Result<List<Credit>>>

    /**
     * The code is inserted without encoding, so a code containing "/" or "?" would change the
     * shape of the URL.
     */
    @POST(CREDIT_URL + "{code}/redeem")
    fun redeem(@Path("code", encoded = true) code: String): Call<Result<Unit>>

    /**
     * A non-null creditCodesIds repeats the field once per element, so two ids send creditCodes[]
     * twice, with the brackets percent-encoded in the name. A null list sends nothing.
     * deliveryAddressId and paymentCardId are also dropped from the form when null.
     */
    @FormUrlEncoded
    @POST("items/{itemId}/buyNow")
    fun buyNow(@Path("itemId", encoded = true) itemId: String,
               @Field("deliveryMethodMeetInPerson") deliveryMethodMeetInPerson: Boolean,
               @Field("deliveryMethodPostage") deliveryMethodPostage: Boolean,
               @Field("paymentMethodCash") paymentMethodCash: Boolean,
               @Field("paymentMethodOnline") paymentMethodOnline: Boolean,
               @Field("deliveryAddressId") deliveryAddressId: String?,
               @Field("paymentCardId") paymentCardId: String?,
               @Field("creditCodes[]") creditCodesIds: List<String>?,
               @Field("ipAddress") ipAddress: String,
               @Field("javaEnabled") javaEnabled: Boolean,
               @Field("language") language: String,
               @Field("colorDepth") colorDepth: Int,
               @Field("screenHeight") screenHeight: Int,
               @Field("screenWidth") screenWidth: Int,
               @Field("timeZoneOffset") timeZoneOffset: Int,
               @Field("userAgent") userAgent: String,
               @Field("javascriptEnabled") javascriptEnabled: Boolean): Call<Result<BuyNowResult>>

    /**
     * The form matches buyNow. An empty list sends no creditCodes[] field at all.
     */
    @FormUrlEncoded
    @POST("offers/{offerId}/pay")
    fun pay(@Path("offerId", encoded = true) offerId: String,
            @Field("deliveryMethodMeetInPerson") deliveryMethodMeetInPerson: Boolean,
            @Field("deliveryMethodPostage") deliveryMethodPostage: Boolean,
            @Field("paymentMethodCash") paymentMethodCash: Boolean,
            @Field("paymentMethodOnline") paymentMethodOnline: Boolean,
            @Field("deliveryAddressId") deliveryAddressId: String?,
            @Field("paymentCardId") paymentCardId: String?,
            @Field("creditCodes[]") creditCodesIds: List<String>?,
            @Field("ipAddress") ipAddress: String,
            @Field("javaEnabled") javaEnabled: Boolean,
            @Field("language") language: String,
            @Field("colorDepth") colorDepth: Int,
            @Field("screenHeight") screenHeight: Int,
            @Field("screenWidth") screenWidth: Int,
            @Field("timeZoneOffset") timeZoneOffset: Int,
            @Field("userAgent") userAgent: String,
            @Field("javascriptEnabled") javascriptEnabled: Boolean): Call<Result<BuyNowResult>>

    @GET("wallet/balance")
    fun getBalance(): Call<Result<Balance>>

    /**
     * Kotlin callers that omit ignoreFees send ignoreFees=true. Only passing false changes it.
     */
    @GET("transactions")
    fun getTransactions(@Query("skip") skip: Int,
                        @Query("limit") limit: Int,
                        @Query("ignoreFees") ignoreFees: Boolean = true): Call<Result<List<Transaction>>>

    /**
     * Unlike getTransactions, this call answers with CountedData instead of a bare list, and it
     * takes no ignoreFees.
     */
    @GET("transactions/pending")
    fun getPendingTransactions(@Query("skip") skip: Int,
                               @Query("limit") limit: Int): Call<Result<CountedData<Transaction>>>

    /**
     * The Double is written with its toString. So 10.0 goes out as amount=10.0, and values of ten
     * million or more switch to exponent form, such as 1.0E7.
     */
    @FormUrlEncoded
    @POST("withdraw")
    fun withdraw(@Field("amount") amount: Double): Call<Result<Unit>>

    /**
     * The literal path equals BANK_ACCOUNTS_URL, which createBankAccount uses.
     */
    @GET("bankAccounts")
    fun getBankAccounts(): Call<Result<List<BankAccount>>>

    /**
     * The reply is Result<Unit>, so the new account is not read back. getBankAccounts returns the
     * stored list. A null addressLine2 is omitted.
     */
    @FormUrlEncoded
    @POST(BANK_ACCOUNTS_URL)
    fun createBankAccount(@Field("fullName") fullName: String,
                          @Field("addressLine1") addressLine1: String,
                          @Field("addressLine2") addressLine2: String?,
                          @Field("city") city: String,
                          @Field("county") county: String,
                          @Field("postCode") postCode: String,
                          @Field("countryCode") countryCode: String,
                          @Field("sortCode") sortCode: String,
                          @Field("accountNumber") accountNumber: String
    ): Call<Result<Unit>>

    /**
     * This call and getNationalities both return Country lists from paths under lists/.
     */
    @GET("lists/countriesOfResidence")
    fun getCountriesOfResidence(): Call<Result<List<Country>>>

    @GET("lists/nationalities")
    fun getNationalities(): Call<Result<List<Country>>>

}
