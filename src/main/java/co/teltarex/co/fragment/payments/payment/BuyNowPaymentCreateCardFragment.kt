/*
 * Collects a card and a billing address, or a credit amount, and hands the resulting OnlinePayment
 * to its navigable. The state lives in selectedCredit, billingAddress and the cached
 * availableCredit. onCreate fills these from saved state or from the earlier payment, and setupUI
 * builds the views and ends with setCredit, which decides whether the card and address parts show
 * and whether confirm is enabled. Address changes come back through onGetBillingAddress, from the
 * nested AddressFullFragment or the navigable's address flows. Confirming with enough credit
 * finishes at once; otherwise pre-auth data is fetched and the card is added through the payment
 * service first.
 */
package co.teltarex.co.fragment.payments.payment

import android.os.Bundle
import android.os.Parcelable
import android.text.InputType
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import co.teltarex.co.R
import co.teltarex.co.extension.setEnabledAnimated
import co.teltarex.co.extension.stringFromResId
import co.teltarex.co.extension.visibleOrGone
import co.teltarex.co.fragment.base.BaseFragment
import co.teltarex.co.fragment.base.INavigable
import co.teltarex.co.fragment.payments.delivery.BuyNowAddressAutocompleteFragment
import co.teltarex.co.fragment.payments.delivery.BuyNowAddressFullFragment
import co.teltarex.co.model.Address
import co.teltarex.co.model.AddressSuggestion
import co.teltarex.co.model.OnlinePayment
import co.teltarex.co.model.OnlinePaymentWithCard
import co.teltarex.co.model.OnlinePaymentWithCredit
import co.teltarex.co.model.PreAuthData
import co.teltarex.co.model.Response
import co.teltarex.co.model.SelectedCredit
import co.teltarex.co.net.Service
import co.teltarex.co.net.abstract_.IPaymentService
import co.teltarex.co.utils.ItemUtils
import co.teltarex.co.view.FullAddressView
import co.teltarex.co.view.IncludedCheckBox
import co.teltarex.co.view.dialogs.Dialogs
import co.teltarex.co.view.dialogs.showBuyNowCredit

import kotlinx.android.parcel.Parcelize
import kotlinx.android.synthetic.main.fragment_buy_now_payment_create_card.*

/**
 * Card form of the payment steps. On its own screen (with a title) the billing address is typed
 * in a nested form; nested in another screen (no title) it is picked through the address flows.
 * With a total price, credit can pay part or all of it, and a stored card can be chosen instead.
 */
class BuyNowPaymentCreateCardFragment : BaseFragment<BuyNowPaymentCreateCardFragment.Navigable, BuyNowPaymentCreateCardFragment.Param>() {

    // The host answers each request; results come back through onGetBillingAddress or the
    // selectedCredit setter.
    interface Navigable : INavigable {
        fun buyNowPaymentCreateCardFragmentDidFinish(buyNowPaymentCreateCardFragment: BuyNowPaymentCreateCardFragment, onlinePayment: OnlinePayment)
        fun buyNowPaymentCreateCardFragmentChooseStoredCard(buyNowPaymentCreateCardFragment: BuyNowPaymentCreateCardFragment, selectedCredit: SelectedCredit?)
        fun buyNowPaymentCreateCardFragmentCreateBillingAddress(buyNowPaymentCreateCardFragment: BuyNowPaymentCreateCardFragment, address: Address?)
        fun buyNowPaymentCreateCardFragmentGetBillingAddress(buyNowPaymentCreateCardFragment: BuyNowPaymentCreateCardFragment)
        fun buyNowPaymentCreateCardFragmentEditBillingAddress(buyNowPaymentCreateCardFragment: BuyNowPaymentCreateCardFragment, address: Address)
        /**
         * Asked only once the balance is known, with the price and the credit available to spend.
         */
        fun buyNowPaymentCreateCardFragmentChooseCredits(buyNowPaymentCreateCardFragment: BuyNowPaymentCreateCardFragment, totalPrice: Double, availableCredit: Double)
    }

    /**
     * storeRequired stores the card without asking. onlinePayment is an earlier choice to edit;
     * totalPrice is null outside a purchase.
     */
    @Parcelize
    data class Param(
        val title: String?,
        val deliveryAddress: Address?,
        val hasPaymentCards: Boolean,
        val storeRequired: Boolean,
        val onlinePayment: OnlinePayment?,
        val totalPrice: Double?,
        val selectedCredit: SelectedCredit?
    ) : Parcelable

    /**
     * Billing address step inside the card form: no keyboard on open and no button of its own,
     * picking a suggestion goes on to the full form.
     */
    class AddressAutocompleteFragment : BuyNowAddressAutocompleteFragment() {
        interface Navigable : BuyNowAddressAutocompleteFragment.Navigable

        /**
         * Overridden so the keyboard does not cover the card form when this step opens.
         */
        override val showKeyboard = false

        override fun setupBottom() {
            requireView().findViewById<Button>(R.id.btnNext).visibleOrGone(false)
        }
    }

    /**
     * Billing address form inside the card form. Every edit reports the address, or null while it
     * is incomplete; the card form's own button confirms it.
     */
    class AddressFullFragment : BuyNowAddressFullFragment() {
        class Param : BuyNowAddressFullFragment.Param {
            constructor(suggestion: AddressSuggestion?) : super(suggestion, false)
            constructor(address: Address) : super(address, false)
        }

        interface Navigable : BuyNowAddressFullFragment.Navigable {
            fun addressFullFragmentOnAddressChanged(addressFullFragment: AddressFullFragment, address: Address?)

            /**
             * Left empty because confirmation comes from the card form's own button, not from this
             * form.
             */
            override fun buyNowAddressFullFragmentDidFinish(buyNowAddressFullFragment: BuyNowAddressFullFragment, address: Address) {}
        }

        override fun setupConfirm() {
            requireView().findViewById<Button>(R.id.btnNext).visibleOrGone(false)
            val vFullAddress = requireView().findViewById<FullAddressView>(R.id.vFullAddress)
            // Called on each edit of the address; getAddress may be null, which keeps the card
            // form's confirm disabled.
            vFullAddress.onAddressValid = {
                (navigable as Navigable).addressFullFragmentOnAddressChanged(this, vFullAddress.getAddress())
            }
        }
    }

    override val layoutResourceId = R.layout.fragment_buy_now_payment_create_card

    // The container that the host fills with the address forms when the fragment stands alone.
    val addressContainerId: Int
        get() = R.id.vAddressContainer

    // Set by onCreate before any view exists, hence the view check; later sets, from the host or
    // the credit row, redraw the credit state at once.
    var selectedCredit: SelectedCredit? = null
        set(value) {
            field = value
            view?.let { setCredit() }
        }

    private var billingAddress: Address? = null
    private var availableCredit: Double? = null
    // Resolved when the fragment is constructed, so Service.init must have run by then.
    private val paymentService = Service.get(IPaymentService::class.java)

    // The parent screen passes no title when it embeds this form.
    private val isNested: Boolean
        get() = param?.title == null

    // Credit that covers the whole price needs no card.
    private val useCreditWithoutCard: Boolean
        get() = (selectedCredit?.value ?: -1.0) >= (param?.totalPrice ?: Double.MAX_VALUE)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val payment = param?.onlinePayment
        // Saved state wins over the parameters, so edits made before a recreation are kept.
        if (savedInstanceState != null) {
            selectedCredit = savedInstanceState.getParcelable("selectedCredit")
            billingAddress = savedInstanceState.getParcelable("billingAddress")
        } else {
            // The when is exhaustive over the payment types; with no earlier payment the credit
            // preselected in the parameters is used.
            selectedCredit = when (payment) {
                is OnlinePaymentWithCard -> payment.selectedCredit
                is OnlinePaymentWithCredit -> payment.selectedCredit
                null -> param?.selectedCredit
            }
            // An earlier card's address comes first, and the delivery address is the fallback.
            billingAddress = (payment as? OnlinePaymentWithCard)?.card?.address ?: param?.deliveryAddress
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // The keys match those read back in onCreate.
        outState.putParcelable("selectedCredit", selectedCredit)
        outState.putParcelable("billingAddress", billingAddress)
        super.onSaveInstanceState(outState)
    }

    override fun setupUI() {
        super.setupUI()
        // setupUI needs the parameters and throws when they are missing.
        val param = param!!

        tvHeader.visibleOrGone(!isNested)
        tvHeader.text = param.title
        // Choosing a stored card needs the total price of a purchase.
        tvStoredCard.visibleOrGone(param.hasPaymentCards && param.totalPrice != null)
        tvStoredCard.setOnClickListener { navigable.buyNowPaymentCreateCardFragmentChooseStoredCard(this, selectedCredit) }
        // When storing is required, the checkbox is hidden and confirm stores the card anyway.
        cbStoreCard.visibleOrGone(!param.storeRequired)

        setupInputs()
        setupCredit()
        setupBillingAddress()

        btnAddCard.text = stringFromResId(R.string.buy_now_payment_add_card_confirm)
        btnAddCard.setOnClickListener { confirm() }
        // Called last, so that the inputs, credit row and address part all exist before visibility
        // and the button state are decided.
        setCredit()
    }

    private fun setupInputs() {
        vCardNumber.tvHeader.text = stringFromResId(R.string.buy_now_payment_card_number)
        vCardName.tvHeader.text = stringFromResId(R.string.buy_now_payment_card_name)
        vExpiry.tvHeader.text = stringFromResId(R.string.buy_now_payment_card_expiry)
        vCvc.tvHeader.text = stringFromResId(R.string.buy_now_payment_card_cvc)
        vCardNumber.etInput.inputType = InputType.TYPE_CLASS_NUMBER
        // Each field is a labelled input whose EditText is etInput; only the input types are set
        // here, not the formats.
        vExpiry.etInput.inputType = InputType.TYPE_CLASS_DATETIME
        vCvc.etInput.inputType = InputType.TYPE_CLASS_NUMBER

        // A card being edited keeps what was typed for it.
        (param?.onlinePayment as? OnlinePaymentWithCard)?.card?.let { card ->
            card.cardNumber?.let { vCardNumber.etInput.setText(it) }
            card.name?.let { vCardName.etInput.setText(it) }
            vExpiry.etInput.setText(card.expirationDate)
            card.cvc?.let { vCvc.etInput.setText(it) }
        }

        // Each change re-checks whether all four fields are filled.
        listOf(vCardNumber, vCardName, vExpiry, vCvc).forEach { it.setOnTextChanged { setConfirmEnabled() } }
    }

    private fun setupCredit() {
        // Outside a purchase, with no total price, the credit row gets no handlers and no balance
        // is fetched.
        val totalPrice = param?.totalPrice ?: return
        vCredit.findViewById<TextView>(R.id.tvTitle).text = stringFromResId(R.string.buy_now_payment_use_credit_header)
        vCredit.findViewById<ImageView>(R.id.ivInfo).setOnClickListener { Dialogs.showBuyNowCredit(requireContext()) }
        // The row handles the taps: unchecking clears the credit, checking asks for an amount.
        vCredit.findViewById<IncludedCheckBox>(R.id.checkBox).isClickable = false
        vCredit.setOnClickListener {
            if (selectedCredit != null) {
                selectedCredit = null
            } else {
                // While the balance is still loading, availableCredit is null and a tap does
                // nothing.
                availableCredit?.let { navigable.buyNowPaymentCreateCardFragmentChooseCredits(this, totalPrice, it) }
            }
        }

        // A balance cached from an earlier view is reused; otherwise it is fetched, and a failed
        // fetch counts as zero, which hides the row.
        availableCredit?.let { setAvailableCredit(it) } ?: paymentService.getBalance(Response({
            setAvailableCredit(it.paperclipCredit)
        }, {
            setAvailableCredit(0.0)
        }))
    }

    private fun setAvailableCredit(credit: Double) {
        // Stored before the view check, so a result that arrives after the view is gone is still
        // reused by the next setupCredit.
        availableCredit = credit
        if (view == null) return
        vCredit.visibleOrGone(credit > 0)
        val currency = ItemUtils.formatPrice(credit, showCurrencySymbol = false)
        vCredit.findViewById<TextView>(R.id.tvDescription).text = stringFromResId(R.string.buy_now_payment_use_credit_description, currency)
    }

    private fun setCredit() {
        vCredit.findViewById<IncludedCheckBox>(R.id.checkBox).isChecked = selectedCredit != null
        // For example, with a total of 20.0, a credit of 25.0 hides the card and address, while a
        // credit of 10.0 keeps them, since the card pays the rest. With no credit, the -1.0
        // fallback keeps them as well.
        vCard.visibleOrGone(!useCreditWithoutCard)
        // The address container is only used when the fragment stands alone; in nested mode the
        // address is shown as a row.
        vAddressContainer.visibleOrGone(!useCreditWithoutCard && !isNested)
        setConfirmEnabled()
    }

    private fun setupBillingAddress() {
        tvBillingAddress.visibleOrGone(isNested)
        if (isNested) {
            setBillingAddressRow()
            // The row edits a known address or starts a new one.
            tvBillingAddress.setOnClickListener {
                billingAddress?.let { navigable.buyNowPaymentCreateCardFragmentEditBillingAddress(this, it) }
                    ?: navigable.buyNowPaymentCreateCardFragmentGetBillingAddress(this)
            }
        } else if (childFragmentManager.findFragmentById(addressContainerId) == null) {
            navigable.buyNowPaymentCreateCardFragmentCreateBillingAddress(this, billingAddress)
        }
    }

    private fun setBillingAddressRow() {
        tvBillingAddress.text = billingAddress?.formattedAddress ?: stringFromResId(R.string.buy_now_payment_billing_address_add)
    }

    /**
     * From the nested form (null while it is incomplete) or from the address flows.
     */
    fun onGetBillingAddress(address: Address?) {
        // Stored even with no view, so the value is there when setupUI runs.
        billingAddress = address
        if (view == null) return
        if (isNested) setBillingAddressRow()
        setConfirmEnabled()
    }

    private fun setConfirmEnabled() {
        val cardFilled = listOf(vCardNumber, vCardName, vExpiry, vCvc).all { it.etInput.text?.isNotEmpty() == true }
        // Enabled when the credit covers the price; otherwise all four card fields must be
        // non-empty and a billing address must be set.
        btnAddCard.setEnabledAnimated(useCreditWithoutCard || (cardFilled && billingAddress != null))
    }

    private fun confirm() {
        val param = param ?: return
        if (useCreditWithoutCard) {
            navigable.buyNowPaymentCreateCardFragmentDidFinish(this, OnlinePaymentWithCredit(selectedCredit!!))
            return
        }
        // Without an address the tap does nothing; the button is disabled in that state.
        val address = billingAddress ?: return
        startAsync {
            // Pre-auth data is fetched first, and the card is added in its callback with the typed
            // fields.
            PreAuthData.getAsync(requireContext()) { preAuthData ->
                paymentService.addCard(
                    preAuthData,
                    vCardNumber.etInput.text.toString(),
                    vCardName.etInput.text.toString(),
                    vExpiry.etInput.text.toString(),
                    vCvc.etInput.text.toString(),
                    // The first card becomes the default one.
                    !param.hasPaymentCards,
                    param.storeRequired || cbStoreCard.isChecked,
                    address,
                    safeResponse { card ->
                        finishAsync()
                        // Any partial credit travels with the new card.
                        navigable.buyNowPaymentCreateCardFragmentDidFinish(this, OnlinePaymentWithCard(card, selectedCredit))
                    })
            }
        }
    }
}
