/*
 * Shows a buy-now checkout screen for one item, with the seller, the delivery or collection
 * choice, the chosen payment and a price summary, and then submits the purchase. All state comes
 * from the Param arguments: the item, an optional offer, an optional delivery address and a
 * payment. The derived price properties feed both the credit description and the summary rows.
 * setupUI fills each section in turn, and the confirm button fetches pre-auth data before calling
 * either the offer payment or the direct buy endpoint. onBuy then tells the Navigable host to open
 * a verification URL or to finish.
 */
package co.teltarex.co.fragment.payments

import android.os.Parcel
import android.os.Parcelable
import android.text.SpannableString
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import co.teltarex.co.R
import co.teltarex.co.extension.colorFromAttrId
import co.teltarex.co.extension.dimensionInPxFromResId
import co.teltarex.co.extension.dp
import co.teltarex.co.extension.setColor
import co.teltarex.co.extension.setFontResId
import co.teltarex.co.extension.setFontSize
import co.teltarex.co.extension.stringFromResId
import co.teltarex.co.extension.stringQuantityFromResId
import co.teltarex.co.extension.toMax
import co.teltarex.co.extension.visibleOrGone
import co.teltarex.co.fragment.base.BaseFragment
import co.teltarex.co.fragment.base.INavigable
import co.teltarex.co.model.Address
import co.teltarex.co.model.BuyNowResult
import co.teltarex.co.model.CashPayment
import co.teltarex.co.model.Item
import co.teltarex.co.model.Offer
import co.teltarex.co.model.OnlinePayment
import co.teltarex.co.model.OnlinePaymentWithCard
import co.teltarex.co.model.OnlinePaymentWithCredit
import co.teltarex.co.model.Payment
import co.teltarex.co.model.PaymentCard
import co.teltarex.co.model.PreAuthData
import co.teltarex.co.net.Service
import co.teltarex.co.net.abstract_.IPaymentService
import co.teltarex.co.utils.ItemUtils
import co.teltarex.co.utils.TextUtils
import co.teltarex.co.view.ActionBarParams
import co.teltarex.co.view.PaymentCardRow
import co.teltarex.co.view.RatingBarView
import co.teltarex.co.view.addItem.AddItemSectionRowView
import co.teltarex.co.view.addItem.AddItemSectionView
import co.teltarex.co.view.entities.row.AddressEntityRow
import co.teltarex.co.view.entities.row.ItemEntityRow
import co.teltarex.co.view.entities.row.UserEntityRow
import kotlinx.parcelize.parcelableCreator

class BuyNowCheckoutFragment : BaseFragment<BuyNowCheckoutFragment.Navigable, BuyNowCheckoutFragment.Param>() {

    /**
     * Arguments for the screen. deliveryAddress and payment are vars, and the fragment's getters
     * read through to them, so the next read sees any new value stored here. progress goes to the
     * action bar.
     */
    data class Param(
        val progress: Pair<Int, Int>,
        val item: Item,
        val offer: Offer?,
        var deliveryAddress: Address?,
        var payment: Payment,
    ) : Parcelable {
        override fun describeContents(): Int = 0
        /**
         * The write order must match createFromParcel exactly. progress is serialized first, then
         * the item with no marker, then the offer behind an int flag (1 present, 0 absent), then
         * the address and the payment as parcelables. Reordering either side makes reads misalign.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeSerializable(progress)
            item.writeToParcel(parcel, 0)
            if (offer != null) {
                parcel.writeInt(1)
                offer.writeToParcel(parcel, 0)
            } else {
                parcel.writeInt(0)
            }
            parcel.writeParcelable(deliveryAddress, flags)
            parcel.writeParcelable(payment, flags)
        }

        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<Param> {
                // Reads the fields in the order they were written. The payment is force-unwrapped,
                // so a parcel without one throws here, and the cast to Pair is unchecked.
                override fun createFromParcel(parcel: Parcel) = Param(
                    parcel.readSerializable() as Pair<Int, Int>,
                    parcelableCreator<Item>().createFromParcel(parcel),
                    if (parcel.readInt() != 0) parcelableCreator<Offer>().createFromParcel(parcel) else null,
                    parcel.readParcelable(Param::class.java.classLoader),
                    parcel.readParcelable(Param::class.java.classLoader)!!
                )

                override fun newArray(size: Int) = arrayOfNulls<Param>(size)
            }
        }
    }

    /**
     * Callbacks the host implements. The fragment never navigates itself, it only reports what the
     * user chose or what the purchase returned.
     */
    interface Navigable : INavigable {
        fun buyNowCheckoutFragmentDidCancel(fragment: BuyNowCheckoutFragment)
        fun buyNowCheckoutFragmentEditDeliveryMethod(fragment: BuyNowCheckoutFragment)
        fun buyNowCheckoutFragmentEditDeliveryAddress(fragment: BuyNowCheckoutFragment, addressId: String)
        fun buyNowCheckoutFragmentEditPaymentMethod(fragment: BuyNowCheckoutFragment)
        fun buyNowCheckoutFragmentEditPayment(fragment: BuyNowCheckoutFragment, payment: OnlinePayment)
        fun buyNowCheckoutFragmentOnBuyingProtection(fragment: BuyNowCheckoutFragment)
        fun buyNowCheckoutFragmentOnVerify(fragment: BuyNowCheckoutFragment, url: String)
        fun buyNowCheckoutFragmentDidFinish(fragment: BuyNowCheckoutFragment, deliveryAddress: Address?)
    }

    override val layoutResourceId = R.layout.fragment_buy_now_checkout
    /**
     * These getters force-unwrap param, so they may only be read once the arguments are set.
     */
    internal val item get() = param!!.item
    internal val deliveryAddress get() = param!!.deliveryAddress
    internal val payment get() = param!!.payment
    internal val paymentService = Service.get(IPaymentService::class.java)
    /**
     * Postage applies only when there is a delivery address. null means collection, which the
     * summary shows as "-" and counts as zero.
     */
    private val deliveryPrice: Double?
        get() = if (deliveryAddress != null) param?.item?.deliveryMethodPostageCost else null
    /**
     * When an offer exists its cash amount replaces the item price, and a null result counts as
     * 0.0.
     */
    private val itemPrice: Double
        get() = (if (param != null && param!!.offer != null) param!!.offer!!.cash else item.price) ?: 0.0
    val itemAndDeliveryPrice: Double
        get() = itemPrice + (deliveryPrice ?: 0.0)
    /**
     * Worked example: item 20.0, postage 3.5 and creditToUse 5.0 give 20.0 + 3.5 - 5.0 = 18.5. The
     * null parts count as zero.
     */
    private val totalPrice: Double
        get() = itemPrice + (deliveryPrice ?: 0.0) - (creditToUse ?: 0.0)
    /**
     * Cash and any unlisted payment type use no credit. A card payment may carry no selected
     * credit, but a credit-only payment always has one. The selected value goes through toMax with
     * the item-plus-delivery price. A null result also keeps the credit row out of the summary.
     */
    private val creditToUse: Double? get() = payment.let {
        when {
            it == CashPayment -> null
            it is OnlinePaymentWithCard -> it.selectedCredit?.value?.toMax(itemAndDeliveryPrice)
            it is OnlinePaymentWithCredit -> it.selectedCredit.value.toMax(itemAndDeliveryPrice)
            else -> null
        }
    }

    /**
     * Built lazily, so it is created once on first access, when param must already hold the
     * progress.
     */
    override val actionBarParams: ActionBarParams by lazy {
        ActionBarParams(
            leftButton = ActionBarParams.Image.createClose(),
            hasBottomDivider = true,
            progress = param?.progress,
        )
    }

    /**
     * Reports a cancel to the host and returns true so the back press counts as handled.
     */
    override fun handleBackPress() = navigable.buyNowCheckoutFragmentDidCancel(this).let { true }

    /**
     * Each step binds views from the current param. Running it again rebinds them from whatever
     * param holds then.
     */
    override fun setupUI() {
        super.setupUI()
        setupInfo()
        setupDelivery()
        setupPayment()
        setupSummary()
    }

    private fun setupInfo() {
        ItemEntityRow(requireView().findViewById(R.id.vEntityItem)).set(item)
        // The seller block is filled only when the item has a user.
        item.user?.let { user ->
            UserEntityRow(requireView().findViewById(R.id.vEntityUser)).set(user, null, true)
            requireView().findViewById<RatingBarView>(R.id.vRatingBar).rating = user.starRating
            val reviewsText = stringQuantityFromResId(R.plurals.user_profile_reviews, user.reviewsCount, user.reviewsCount)
            // The count's string is passed together with the colour and font for
            // TextUtils.spannable to apply to the reviews text.
            val reviewsTextSpannable = TextUtils.spannable(reviewsText, user.reviewsCount.toString(), colorFromAttrId(R.attr.textColorPrimary), R.font.sofia_pro_regular)
            requireView().findViewById<TextView>(R.id.tvReviews).text = reviewsTextSpannable
        }
    }

    private fun setupDelivery() {
        requireView().findViewById<View>(R.id.vAddressHeader).findViewById<TextView>(R.id.tvDescription).visibleOrGone(false)
        requireView().findViewById<View>(R.id.vAddressHeader).findViewById<CheckBox>(R.id.checkBox).visibleOrGone(false)
        // The edit icon shows only when the item offers both meet-in-person and postage, so there
        // is another method to switch to.
        requireView().findViewById<View>(R.id.vAddressHeader).findViewById<ImageView>(R.id.ivEdit).visibleOrGone(item.deliveryMethodMeetInPerson && item.deliveryMethodPostage)
        requireView().findViewById<View>(R.id.vAddressHeader).findViewById<ImageView>(R.id.ivEdit).setOnClickListener { navigable.buyNowCheckoutFragmentEditDeliveryMethod(this@BuyNowCheckoutFragment) }
        // With a delivery address the row shows that address and opens address editing. Without
        // one the screen presents collection from the seller.
        if (param?.deliveryAddress != null) {
            requireView().findViewById<View>(R.id.vAddressHeader).findViewById<TextView>(R.id.tvTitle).text = stringFromResId(R.string.buy_now_checkout_address_delivery_header)
            requireView().findViewById<TextView>(R.id.tvAddressDescription).text = stringFromResId(R.string.buy_now_checkout_address_delivery_description)
            AddressEntityRow(requireView().findViewById(R.id.vAddressEntity)).apply {
                set(param!!.deliveryAddress!!, R.drawable.bg_stroked)
                setArrowRight()
            }
            // The address is read again at click time, and the click does nothing if the address
            // has no id.
            requireView().findViewById<View>(R.id.vAddressEntity).setOnClickListener { deliveryAddress?.id?.let { navigable.buyNowCheckoutFragmentEditDeliveryAddress(this, it) } }
        } else {
            requireView().findViewById<View>(R.id.vAddressHeader).findViewById<TextView>(R.id.tvTitle).text = stringFromResId(R.string.buy_now_checkout_address_collection_header)
            requireView().findViewById<TextView>(R.id.tvAddressDescription).text = stringFromResId(R.string.buy_now_checkout_address_collection_description)
            // The collection row is filled only when the seller is known.
            item.user?.let { user ->
                AddressEntityRow(requireView().findViewById(R.id.vAddressEntity)).setCollection(user.name, R.drawable.bg_stroked)
            }
        }
    }

    private fun setupPayment() {
        requireView().findViewById<View>(R.id.vPaymentHeader).findViewById<TextView>(R.id.tvTitle).text = stringFromResId(R.string.buy_now_checkout_payment_header)
        requireView().findViewById<View>(R.id.vPaymentHeader).findViewById<TextView>(R.id.tvDescription).visibleOrGone(false)
        requireView().findViewById<View>(R.id.vPaymentHeader).findViewById<CheckBox>(R.id.checkBox).visibleOrGone(false)
        // The edit icon shows only when the item accepts both cash and online payment.
        requireView().findViewById<View>(R.id.vPaymentHeader).findViewById<ImageView>(R.id.ivEdit).visibleOrGone(item.paymentMethodCash && item.paymentMethodOnline)
        requireView().findViewById<View>(R.id.vPaymentHeader).findViewById<ImageView>(R.id.ivEdit).setOnClickListener { navigable.buyNowCheckoutFragmentEditPaymentMethod(this@BuyNowCheckoutFragment) }
        // CashPayment is matched by equality and the online variants by type. A payment of any
        // other type leaves the payment views as the layout defines them.
        if (payment == CashPayment) setupPaymentCash()
        else if (payment is OnlinePaymentWithCard) (payment as OnlinePaymentWithCard).run { setupPaymentCard(card, selectedCredit?.availableCredit) }
        else if (payment is OnlinePaymentWithCredit) (payment as OnlinePaymentWithCredit).run { setupPaymentCredit(selectedCredit.availableCredit) }
    }

    /**
     * Cash hides the card, billing and arrow views and shows the generic entity row with text
     * only. No click listener is set on the payment row here.
     */
    private fun setupPaymentCash() {
        requireView().findViewById<View>(R.id.vCard).visibleOrGone(false)
        requireView().findViewById<LinearLayout>(R.id.vBillingAddress).visibleOrGone(false)
        requireView().findViewById<ImageView>(R.id.ivPaymentArrow).visibleOrGone(false)
        requireView().findViewById<View>(R.id.vPaymentEntity).visibleOrGone(true)
        requireView().findViewById<View>(R.id.vPaymentEntity).findViewById<FrameLayout>(R.id.vEntityImage).visibleOrGone(false)
        requireView().findViewById<View>(R.id.vPaymentEntity).findViewById<TextView>(R.id.tvEntityName).text = stringFromResId(R.string.buy_now_checkout_payment_cash_header)
        requireView().findViewById<View>(R.id.vPaymentEntity).findViewById<TextView>(R.id.tvEntityDescription).text = stringFromResId(R.string.buy_now_checkout_payment_cash_description)
    }

    /**
     * Reuses the vCard view as a credit row branded with the app logo and stroked background.
     */
    private fun setupPaymentCredit(availableCredit: Double) {
        requireView().findViewById<View>(R.id.vCard).visibleOrGone(true)
        requireView().findViewById<LinearLayout>(R.id.vBillingAddress).visibleOrGone(false)
        requireView().findViewById<ImageView>(R.id.ivPaymentArrow).visibleOrGone(true)
        requireView().findViewById<View>(R.id.vPaymentEntity).visibleOrGone(false)
        requireView().findViewById<View>(R.id.vCard).findViewById<CheckBox>(R.id.checkBox).visibleOrGone(false)
        // This is called only with availableCredit taken from a non-null selectedCredit, which
        // makes creditToUse non-null here. Example: 50.0 available minus 23.5 used leaves 26.5,
        // and the description receives used, available and remaining in that order.
        val credit = availableCredit - creditToUse!!
        val availableCreditString = ItemUtils.formatPrice(availableCredit, false)
        val creditToUseString = ItemUtils.formatPrice(creditToUse, false)
        val creditString = ItemUtils.formatPrice(credit, false)
        PaymentCardRow(requireView().findViewById(R.id.vCard)).apply {
            ivImage.setPadding(8.dp, 8.dp, 8.dp, 8.dp)
            ivImage.setImageResource(R.drawable.ic_logo)
            ivImage.setBackgroundResource(R.drawable.bg_stroked)
            tvText.text = stringFromResId(R.string.buy_now_checkout_payment_credit_header)
            tvDescription.text = stringFromResId(R.string.buy_now_checkout_payment_credit_description, creditToUseString, availableCreditString, creditString)
        }
        // The click passes the current payment to the host for editing, and is ignored if the
        // payment is not an OnlinePayment.
        requireView().findViewById<LinearLayout>(R.id.vPayment).setOnClickListener { navigable.buyNowCheckoutFragmentEditPayment(this, payment as? OnlinePayment ?: return@setOnClickListener) }
    }

    private fun setupPaymentCard(card: PaymentCard, availableCredit: Double?) {
        requireView().findViewById<View>(R.id.vPaymentEntity).visibleOrGone(false)
        // When credit is also selected, the credit row takes vCard and the card is drawn into
        // vCardSecondary.
        val viewCard = if (availableCredit != null) {
            setupPaymentCredit(availableCredit)
            // findViewById gives null when the layout lacks vCardSecondary, and the card then
            // falls back onto vCard, overwriting the credit row.
            requireView().findViewById<FrameLayout>(R.id.vCardSecondary) ?: requireView().findViewById<View>(R.id.vCard)
        } else {
            requireView().findViewById<View>(R.id.vCard)
        }
        viewCard.visibleOrGone(true)
        requireView().findViewById<LinearLayout>(R.id.vBillingAddress).visibleOrGone(true)
        requireView().findViewById<ImageView>(R.id.ivPaymentArrow).visibleOrGone(true)
        viewCard.apply {
            findViewById<CheckBox>(R.id.checkBox).visibleOrGone(false)
            PaymentCardRow(this).set(card)
        }
        // The billing address shown belongs to the card, not to the delivery address.
        requireView().findViewById<TextView>(R.id.tvBillingAddress).text = card.address.fullAddress
        requireView().findViewById<LinearLayout>(R.id.vPayment).setOnClickListener { navigable.buyNowCheckoutFragmentEditPayment(this, payment as? OnlinePayment ?: return@setOnClickListener) }
    }

    private fun setupSummary() {
        val context = requireContext()
        val sectionItems = AddItemSectionRowView(context).setTitle(stringFromResId(R.string.buy_now_checkout_summary_row_items))
        val sectionDelivery = AddItemSectionRowView(context).setTitle(stringFromResId(R.string.buy_now_checkout_summary_row_delivery))
        val sectionCredit = AddItemSectionRowView(context).setTitle(stringFromResId(R.string.buy_now_checkout_summary_row_credit))
        val sectionTotal = AddItemSectionRowView(context).setTitle(TextUtils.spannable(stringFromResId(R.string.buy_now_checkout_summary_row_total), colorFromAttrId(R.attr.textColorPrice), R.font.sofia_pro_semibold, dimensionInPxFromResId(R.dimen.text_size_medium_large)))
        // The section header drops the required, checked, edit and divider views and keeps only an
        // info button, which opens buying protection.
        requireView().findViewById<AddItemSectionView>(R.id.vSectionSummary).setTitle(TextUtils.spannable(stringFromResId(R.string.buy_now_checkout_summary_title), fontSize = dimensionInPxFromResId(R.dimen.text_size_very_large))).setHasRequiredView(false).setHasCheckedView(false).setHasEditView(false).setHasDivider(false)
            .setHasInfoView(true)
            .setOnInfoClick {
                navigable.buyNowCheckoutFragmentOnBuyingProtection(this)
            }
            .addRowView(sectionItems)
            .addRowView(sectionDelivery)
        // The credit row goes in only when credit is used, between delivery and total, showing the
        // amount as negative.
        creditToUse?.let {
            sectionCredit.setDescription(TextUtils.spannablePrice(-it))
            requireView().findViewById<AddItemSectionView>(R.id.vSectionSummary).addRowView(sectionCredit)
        }
        requireView().findViewById<AddItemSectionView>(R.id.vSectionSummary).addRowView(sectionTotal)

        // startAsync begins the busy state that onBuy ends with finishAsync.
        requireView().findViewById<Button>(R.id.btnConfirm).setOnClickListener {
            startAsync {
                // Only card payments send a card id. Both online variants send their selected
                // credit, and cash sends neither.
                val paymentCardId = if (payment != CashPayment && payment is OnlinePaymentWithCard) (payment as OnlinePaymentWithCard).card.id else null
                val selectedCredit = if (payment != CashPayment) {
                    if (payment is OnlinePaymentWithCard) (payment as OnlinePaymentWithCard).selectedCredit
                    else if (payment is OnlinePaymentWithCredit) (payment as OnlinePaymentWithCredit).selectedCredit
                    else null
                } else null
                // The pre-auth value arrives as it and is forwarded to whichever service call
                // runs.
                PreAuthData.getAsync(requireContext()) {
                    // pay for the offer if there is one
                    param?.offer?.id?.let { offerId -> paymentService.pay(offerId, deliveryAddress?.id, paymentCardId, selectedCredit, it, safeResponse(::onBuy)).let { return@getAsync } }
                    // otherwise buy the item directly
                    paymentService.buyNow(item.id, deliveryAddress?.id, paymentCardId, selectedCredit, it, safeResponse(::onBuy))
                }
            }
        }

        // The descriptions are set after the rows were added. Without a delivery price the row
        // shows "-" in the price colour.
        val deliveryText = if (deliveryPrice != null) deliveryPrice!!.let { TextUtils.spannablePrice(it) } else SpannableString("-").setColor(colorFromAttrId(R.attr.textColorPrice))
        sectionItems.setDescription(TextUtils.spannablePrice(itemPrice))
        sectionDelivery.setDescription(deliveryText)
        // The total gets the price colour, medium-large size and semibold font, matching its title
        // row.
        sectionTotal.setDescription(TextUtils.spannablePrice(totalPrice).setColor(colorFromAttrId(R.attr.textColorPrice)).setFontSize(dimensionInPxFromResId(R.dimen.text_size_medium_large)).setFontResId(R.font.sofia_pro_semibold))
    }

    /**
     * A non-null secureUrl means the purchase needs verification first. Otherwise the host
     * finishes with the delivery address, which is null for collection.
     */
    internal fun onBuy(result: BuyNowResult) {
        finishAsync()
        result.secureUrl?.let { navigable.buyNowCheckoutFragmentOnVerify(this, it) } ?: navigable.buyNowCheckoutFragmentDidFinish(this, deliveryAddress)
    }
}
