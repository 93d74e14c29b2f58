/*
 * Declares payment calls: cards, delivery addresses, bank accounts, a payments account with
 * identity proof, balance, credits, transactions, withdrawals, and purchases through buyNow or
 * pay. Only getCreditCodes and the two transaction lists take skip and limit; every other call is
 * unpaged.
 */
package co.teltarex.co.net.abstract_

import co.teltarex.co.model.Address
import co.teltarex.co.model.AddressSuggestion
import co.teltarex.co.model.Balance
import co.teltarex.co.model.BankAccount
import co.teltarex.co.model.BuyNowResult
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

interface IPaymentService: IService {

    /**
     * Card details go in as plain strings together with PreAuthData and an Address; isDefault and
     * storeCard are separate flags.
     */
    fun addCard(preAuthData: PreAuthData, cardNumber: String, cardName: String, expiry: String, cvc: String, isDefault: Boolean, storeCard: Boolean, address: Address, response: Response<PaymentCard>)
    /**
     * buyNow and pay share one shape: nullable address, card and credit choices plus required
     * PreAuthData, both yielding BuyNowResult; buyNow targets an item, pay an offer.
     */
    fun buyNow(itemId: String, deliveryAddressId: String?, paymentCardId: String?, selectedCredit: SelectedCredit?, preAuthData: PreAuthData, response: Response<BuyNowResult>)
    fun createAddress(address: Address, response: Response<Address>)
    fun createBankAccount(bankAccount: BankAccount, response: Response<Unit>)
    fun createPaymentsAccount(personalInfo: PersonalInfo, response: Response<PaymentsAccount>)
    fun deleteAddress(addressId: String, response: Response<Unit>)
    fun deleteCard(cardId: String, response: Response<Unit>)
    fun editBankAccount(bankAccount: BankAccount, response: Response<Unit>)
    fun editPaymentsAccount(personalInfo: PersonalInfo, response: Response<PaymentsAccount>)
    fun getAddresses(response: Response<List<Address>>)
    /**
     * Suggestions are looked up from a post code alone.
     */
    fun getAutocompleteAddresses(postCode: String, response: Response<List<AddressSuggestion>>)
    fun getBalance(response: Response<Balance>)
    fun getBankAccounts(response: Response<List<BankAccount>>)
    fun getCards(response: Response<List<PaymentCard>>)
    fun getCountriesOfResidence(response: Response<List<Country>>)
    fun getCreditCodes(skip: Int, limit: Int, response: Response<List<Credit>>)
    fun getNationalities(response: Response<List<Country>>)
    fun getPaymentsAccount(response: Response<PaymentsAccount>)
    /**
     * Pending transactions come wrapped in CountedData, while getTransactions yields a plain list.
     */
    fun getPendingTransactions(skip: Int, limit: Int, response: Response<CountedData<Transaction>>)
    fun getTransactions(skip: Int, limit: Int, response: Response<List<Transaction>>)
    fun makeDefaultAddress(addressId: String, response: Response<Unit>)
    fun makeDefaultCard(cardId: String, response: Response<Unit>)
    fun pay(offerId: String, deliveryAddressId: String?, paymentCardId: String?, selectedCredit: SelectedCredit?, preAuthData: PreAuthData, response: Response<BuyNowResult>)
    fun redeem(code: String, response: Response<Unit>)
    fun updateAddress(address: Address, response: Response<Address>)
    fun uploadPaymentsAccountIdentityProof(imageCacheKeys: List<String>, response: Response<Unit>)
    fun withdraw(amount: Double, response: Response<Unit>)
}
