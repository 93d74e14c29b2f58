/*
 * Fills a trade-details layout from an Offer: the cash and total rows, the items row, the other
 * party's row and a status card. One instance wraps an inflated view and looks up all child views
 * once, when it is constructed. Each call to set runs five private setters in a fixed order, and
 * each writes straight into those cached views. setDispute has to come after setState because it
 * overrides the status card's background. Taps on items or on the other user are passed to the
 * given Navigable, together with this instance and the tapped id.
 */
package co.teltarex.co.view

import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView

import co.teltarex.co.R
import co.teltarex.co.extension.colorFromAttrId
import co.teltarex.co.extension.nicknamed
import co.teltarex.co.extension.setColor
import co.teltarex.co.extension.setOnClick
import co.teltarex.co.extension.stringFromResId
import co.teltarex.co.extension.stringQuantityFromResId
import co.teltarex.co.extension.visibleOrGone
import co.teltarex.co.extension.withAlpha
import co.teltarex.co.model.Offer
import co.teltarex.co.utils.ItemUtils
import co.teltarex.co.utils.TextUtils
import co.teltarex.co.view.dialogs.Dialogs
import co.teltarex.co.view.dialogs.itemsInOffer

/**
 * Displays the details of a trade in the given view.
 */
class TradingDetailsView(val view: View) {

    /**
     * Receives the taps: an item id picked in the items dialog, or the other user's id from the
     * user row.
     */
    interface Navigable {
        fun tradingDetailsViewOnItem(tradingDetailsView: TradingDetailsView, itemId: String)
        fun tradingDetailsViewOnUser(tradingDetailsView: TradingDetailsView, userId: String)
    }

    /**
     * The four row containers share child ids (ivTypeIcon, tvType, tvValue), so each child below
     * is looked up inside its own container; searching the root view instead would return the
     * first match for every row.
     */
    private val vCash = view.findViewById<View>(R.id.vCash)
    private val vItems = view.findViewById<View>(R.id.vItems)
    private val vSeller = view.findViewById<View>(R.id.vSeller)
    private val vTotal = view.findViewById<View>(R.id.vTotal)
    private val vStatus = view.findViewById<CardView>(R.id.vStatus)

    private val ivCash = vCash.findViewById<ImageView>(R.id.ivTypeIcon)
    private val tvCashTitle = vCash.findViewById<TextView>(R.id.tvType)
    private val tvCashValue = vCash.findViewById<TextView>(R.id.tvValue)
    private val ivItems = vItems.findViewById<ImageView>(R.id.ivTypeIcon)
    /**
     * Looked up from the root view, not from vItems, but it is shown and hidden together with the
     * items row.
     */
    private val vItemsSpace = view.findViewById<View>(R.id.vItemsSpace)
    private val tvItemsTitle = vItems.findViewById<TextView>(R.id.tvType)
    private val tvItemsValue = vItems.findViewById<TextView>(R.id.tvValue)
    private val ivSeller = vSeller.findViewById<ImageView>(R.id.ivTypeIcon)
    private val tvSellerTitle = vSeller.findViewById<TextView>(R.id.tvType)
    private val tvSellerValue = vSeller.findViewById<TextView>(R.id.tvValue)
    private val ivTotal = vTotal.findViewById<ImageView>(R.id.ivTypeIcon)
    private val tvTotalTitle = vTotal.findViewById<TextView>(R.id.tvType)
    private val tvTotalValue = vTotal.findViewById<TextView>(R.id.tvValue)
    private val ivStatus = vStatus.findViewById<ImageView>(R.id.ivTypeIcon)
    private val tvStatusTitle = vStatus.findViewById<TextView>(R.id.tvType)
    private val tvStatusValue = vStatus.findViewById<TextView>(R.id.tvValue)

    /**
     * Every status background uses this alpha, so the card gets a faint tint of the colour. The
     * lazy colours are resolved on first use rather than at construction.
     */
    private val offerStatusAlpha = 0.1f
    private val positiveStatusColor by lazy {
        colorFromAttrId(R.attr.colorPositive).withAlpha(offerStatusAlpha)
    }
    private val negativeStatusColor by lazy {
        colorFromAttrId(R.attr.colorNegative).withAlpha(offerStatusAlpha)
    }
    private val neutralStatusColor by lazy {
        colorFromAttrId(R.attr.bgColorOfferStatusNeutral).withAlpha(offerStatusAlpha)
    }
    /**
     * Appended to the address label and inserted again before the nickname, so label and nickname
     * end up six spaces apart.
     */
    private val viewDivider = "   "

    /**
     * Refreshes every section for one offer; the order is fixed because setDispute may overwrite
     * the background that setState sets.
     */
    fun set(
        model: Offer,
        viewAddressEnabled: Boolean,
        navigable: Navigable
    ) {
        setCash(model)
        setItems(model, navigable)
        setUser(model, viewAddressEnabled, navigable)
        setState(model)
        setDispute(model)
    }

    /**
     * Cash is compared with exactly 0.0. For example, 0.0 shows the dedicated zero string in the
     * primary text colour, while 12.5 goes through ItemUtils.formatPrice in the price colour. This
     * method also fills the total row.
     */
    private fun setCash(model: Offer) {
        ivCash.setImageResource(R.drawable.ic_payments)
        tvCashTitle.text = stringFromResId(R.string.trading_details_cash)
        if (model.cash == 0.0) {
            tvCashValue.text = stringFromResId(R.string.trading_details_cash_value_zero)
            tvCashValue.setTextColor(colorFromAttrId(R.attr.textColorPrimary))
        } else {
            tvCashValue.text = ItemUtils.formatPrice(model.cash, false)
            tvCashValue.setTextColor(colorFromAttrId(R.attr.textColorPrice))
        }

        ivTotal.setImageResource(R.drawable.ic_active_offers)
        tvTotalTitle.text = TextUtils.spannable(
            stringFromResId(R.string.trading_details_total),
            colorFromAttrId(R.attr.textColorPrimary),
            R.font.sofia_pro_regular
        )
        tvTotalValue.text = TextUtils.spannablePrice(model.total)
    }

    /**
     * Both branches set visibility explicitly, so calling set again with a different offer can
     * show or hide the row.
     */
    private fun setItems(model: Offer, navigable: Navigable) {
        ivItems.setImageResource(R.drawable.ic_item_add)
        tvItemsTitle.text = stringFromResId(R.string.trading_details_items)
        val items = model.items

        // A null or empty list hides both the row and its spacer.
        if (items.isNullOrEmpty()) {
            vItems.visibleOrGone(false)
            vItemsSpace.visibleOrGone(false)
        } else {
            vItems.visibleOrGone(true)
            vItemsSpace.visibleOrGone(true)
            // The size is passed twice: once to choose the plural form and once as the format
            // argument. For three items, quantityValue is the plural text built with 3, and that
            // text is then embedded in the row's template.
            val quantityValue = stringQuantityFromResId(
                R.plurals.trading_details_items_value,
                items.size,
                items.size
            )
            val itemsValue = stringFromResId(
                R.string.trading_details_items_value_view,
                quantityValue
            )
            // Colours everything except the quantity text (the template with quantityValue
            // removed) as free-price text, then the quantity itself as price text.
            tvItemsValue.text = SpannableString(itemsValue)
                .setColor(
                    itemsValue.replace(quantityValue, ""),
                    colorFromAttrId(R.attr.textColorPriceFree)
                )
                .setColor(
                    quantityValue,
                    colorFromAttrId(R.attr.textColorPrice)
                )
            // Opens a dialog listing the offer's items; the id the user picks is forwarded to the
            // navigable.
            vItems.setOnClickListener {
                Dialogs.itemsInOffer(model.items, view.context) {
                    navigable.tradingDetailsViewOnItem(this, it)
                }
            }
        }
    }

    private fun setUser(
        model: Offer,
        viewAddressEnabled: Boolean,
        navigable: Navigable
    ) {
        ivSeller.setImageResource(R.drawable.ic_user)
        tvSellerTitle.text = if (model.amIBuying) {
            stringFromResId(R.string.trading_details_seller)
        } else {
            stringFromResId(R.string.trading_details_buyer)
        }

        if (viewAddressEnabled &&
            !model.amIBuying &&
            model.state == Offer.State.AcceptedDeliveryPost
        ) {
            // A missing user or nickname yields an empty string, so the text is just the label and
            // the spaces.
            val user = model.otherUser?.nickname?.nicknamed() ?: ""
            val addressLabel = "${stringFromResId(R.string.trading_details_address_view)}$viewDivider"
            val text = "$addressLabel$viewDivider$user"
            // Two separately clickable regions: the address label opens the address sheet, and the
            // nickname opens the user.
            val spanned = SpannableString(text)
                .setColor(
                    addressLabel.replace(user, ""),
                    colorFromAttrId(R.attr.textColorPriceFree)
                )
                .setColor(
                    user,
                    colorFromAttrId(R.attr.textColorPrimary)
                )
                .setOnClick(addressLabel) {
                    // The formatted address may be null when the offer has no delivery address.
                    Dialogs.showBottom(
                        view.context,
                        stringFromResId(R.string.trading_details_address_header),
                        model.deliveryAddress?.formattedAddress
                    )
                }
                .setOnClick(user) {
                    // A missing user id makes the tap do nothing.
                    model.otherUser?.id?.let {
                        navigable.tradingDetailsViewOnUser(this, it)
                    }
                }
            tvSellerValue.text = spanned
            // LinkMovementMethod lets clickable spans inside the TextView receive taps; without it
            // the label and nickname regions would not react.
            tvSellerValue.movementMethod = LinkMovementMethod.getInstance()
        } else {
            // Plain case: the whole value view is tappable and navigates to the other user when an
            // id exists.
            tvSellerValue.text = model.otherUser?.nickname?.nicknamed() ?: ""
            tvSellerValue.setOnClickListener {
                model.otherUser?.id?.let {
                    navigable.tradingDetailsViewOnUser(this, it)
                }
            }
        }
    }

    /**
     * The card is made visible first; only a null state, or a new selling offer, hides it again.
     * Each other state sets both the text and a positive, negative or neutral tint.
     */
    private fun setState(model: Offer) {
        ivStatus.setImageResource(R.drawable.ic_info)
        tvStatusTitle.text = stringFromResId(R.string.trading_details_status)
        vStatus.visibleOrGone(true)

        // Shared by Completed and by the delivered or collected states when the offer type is
        // BUYING.
        val completedStatus = {
            tvStatusValue.text = TextUtils.spannable(
                string = stringFromResId(R.string.trading_status_completed),
                color = colorFromAttrId(R.attr.colorPositive)
            )
            vStatus.setCardBackgroundColor(positiveStatusColor)
        }

        // Passed as the substring to emphasise in the accepted-state messages.
        val highlight = stringFromResId(R.string.trading_status_accepted_highlight)
        when (model.state) {
            null -> vStatus.visibleOrGone(false)
            // A new offer shows a waiting message on a neutral tint to the buyer; for a selling
            // offer the card is hidden.
            Offer.State.New -> when (model.type) {
                Offer.Type.BUYING -> {
                    tvStatusValue.text = stringFromResId(R.string.trading_status_waiting)
                    vStatus.setCardBackgroundColor(neutralStatusColor)
                }
                Offer.Type.SELLING -> vStatus.visibleOrGone(false)
            }
            Offer.State.Declined -> {
                tvStatusValue.text = TextUtils.spannable(
                    string = stringFromResId(R.string.trading_status_declined),
                    color = colorFromAttrId(R.attr.colorNegative)
                )
                vStatus.setCardBackgroundColor(negativeStatusColor)
            }
            // lastPaymentFailed picks between the await-payment message and an error message drawn
            // in the negative colour on a negative tint.
            Offer.State.Accepted ->
                if (!model.lastPaymentFailed) {
                    tvStatusValue.text = TextUtils.spannable(
                        string = stringFromResId(R.string.trading_status_accepted_await_payment),
                        substring = highlight,
                        color = colorFromAttrId(R.attr.colorPositive)
                    )
                    vStatus.setCardBackgroundColor(positiveStatusColor)
                } else {
                    val spanned = TextUtils.spannable(
                        string = stringFromResId(R.string.trading_status_accepted_error),
                        color = colorFromAttrId(R.attr.colorNegative)
                    )
                    spanned.setColor(highlight, colorFromAttrId(R.attr.colorPositive))
                    tvStatusValue.text = spanned
                    vStatus.setCardBackgroundColor(negativeStatusColor)
                }
            // A refund uses positive text on a neutral background, unlike the other accepted
            // states.
            Offer.State.AcceptedRefunded -> {
                tvStatusValue.text = TextUtils.spannable(
                    string = stringFromResId(R.string.trading_status_accepted_refunded),
                    color = colorFromAttrId(R.attr.colorPositive)
                )
                vStatus.setCardBackgroundColor(neutralStatusColor)
            }
            Offer.State.AcceptedDeliveryPost -> {
                tvStatusValue.text = TextUtils.spannable(
                    string = stringFromResId(R.string.trading_status_accepted_await_dispatch),
                    substring = highlight,
                    color = colorFromAttrId(R.attr.colorPositive)
                )
                vStatus.setCardBackgroundColor(positiveStatusColor)
            }
            Offer.State.AcceptedDeliveryPostDispatched -> {
                tvStatusValue.text = TextUtils.spannable(
                    string = stringFromResId(R.string.trading_status_accepted_await_delivery),
                    substring = highlight,
                    color = colorFromAttrId(R.attr.colorPositive)
                )
                vStatus.setCardBackgroundColor(positiveStatusColor)
            }
            // After delivery the buyer sees the completed status, while the seller sees a
            // delivered message with the highlight.
            Offer.State.AcceptedDeliveryPostDelivered -> when (model.type) {
                Offer.Type.BUYING -> completedStatus()
                Offer.Type.SELLING -> {
                    tvStatusValue.text = TextUtils.spannable(
                        string = stringFromResId(R.string.trading_status_accepted_delivered),
                        substring = highlight,
                        color = colorFromAttrId(R.attr.colorPositive)
                    )
                    vStatus.setCardBackgroundColor(positiveStatusColor)
                }
            }
            // Collection states mirror the postal ones: awaiting collection first, then completed
            // for the buyer or collected for the seller.
            Offer.State.AcceptedDeliveryCollection -> {
                tvStatusValue.text = TextUtils.spannable(
                    string = stringFromResId(R.string.trading_status_accepted_collection),
                    substring = highlight,
                    color = colorFromAttrId(R.attr.colorPositive)
                )
                vStatus.setCardBackgroundColor(positiveStatusColor)
            }
            Offer.State.AcceptedDeliveryCollectionCollected ->
                when (model.type) {
                    Offer.Type.BUYING -> completedStatus()
                    Offer.Type.SELLING -> {
                        tvStatusValue.text = TextUtils.spannable(
                            string = stringFromResId(R.string.trading_status_accepted_collected),
                            substring = highlight,
                            color = colorFromAttrId(R.attr.colorPositive)
                        )
                        vStatus.setCardBackgroundColor(positiveStatusColor)
                    }
                }
            Offer.State.Completed -> {
                completedStatus()
            }
            else -> {}
        }
    }

    /**
     * A disputed offer turns the card background negative whatever setState chose, but the status
     * text stays the same. For example, a disputed Accepted offer keeps its await-payment text on
     * a red-tinted card. A refunded offer keeps the neutral tint even if it was disputed.
     */
    private fun setDispute(model: Offer) {
        if (model.disputedAt == null || model.state == Offer.State.AcceptedRefunded) return
        vStatus.setCardBackgroundColor(negativeStatusColor)
    }

}
