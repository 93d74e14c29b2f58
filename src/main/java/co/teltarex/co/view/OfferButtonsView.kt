/*
 * Configures the action area of one offer row from the offer's type and state: a problem link plus
 * either one primary button or an accept/decline pair. set is the only entry point. It resets the
 * primary button's enabled flag, picks one private helper for the type and state, and then lets an
 * open dispute override that choice. Each helper calls setButtons first so only one button group
 * is visible, then sets style, text, enabled flag and click handler. Taps are forwarded, with the
 * offer, to the IModifyOffer passed to set.
 */
package co.teltarex.co.view

import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import co.teltarex.co.R
import co.teltarex.co.extension.stringFromResId
import co.teltarex.co.extension.style
import co.teltarex.co.extension.visibleOrGone
import co.teltarex.co.model.Offer
import co.teltarex.co.utils.IModifyOffer

/**
 * Looks up the child views once from the given root. set can be called again on the same instance,
 * and each call overwrites the visibility, text, style, enabled flag and listeners that its chosen
 * path touches.
 */
class OfferButtonsView(val view: View) {
    val tvProblem: TextView = view.findViewById(R.id.tvProblem)
    val btnPrimary: Button = view.findViewById(R.id.btnPrimary)
    val vAcceptButtons: LinearLayout = view.findViewById(R.id.vAcceptButtons)
    val btnAccept: Button = view.findViewById(R.id.btnAccept)
    val btnDecline: Button = view.findViewById(R.id.btnDecline)

    /**
     * Order matters here. The enabled reset runs before the state switch so helpers can disable
     * the button, and the dispute check runs last so it wins. When the type or state reaches an
     * else branch, the buttons keep whatever an earlier call left.
     */
    fun set(offer: Offer, modifyOffer: IModifyOffer) {
        // The problem link shows only while the offer can be disputed and no dispute has started.
        // For example, isDisputable true with disputedAt set hides it, because a dispute is
        // already open.
        tvProblem.visibleOrGone(offer.isDisputable && offer.disputedAt == null)
        tvProblem.setOnClickListener { dispute(offer, modifyOffer) }

        // Several helpers disable the primary button. Without this reset, a button disabled by an
        // earlier call would stay disabled for a state that needs it active.
        btnPrimary.isEnabled = true

        when (offer.type) {
            Offer.Type.BUYING -> {
                when (offer.state) {
                    // With no state yet, both button groups are hidden and no helper runs, so the
                    // primary button's text and listener are left as they were.
                    null -> {
                        btnPrimary.visibleOrGone(false)
                        vAcceptButtons.visibleOrGone(false)
                    }
                    Offer.State.New -> setMessageSeller(offer, modifyOffer)
                    // The buyer can start a new offer only when the item still accepts offers.
                    // Otherwise the button is shown but disabled.
                    Offer.State.Declined -> setNewOffer(offer, modifyOffer, offer.item.canMakeOffer)
                    // Payment needs to be made
                    Offer.State.Accepted -> {
                        // If payment failure, resend payment
                        if (offer.lastPaymentFailed) setResendPayment(offer, modifyOffer)
                        else setBuyNow(offer, modifyOffer)
                    }
                    // Dispute was resolved
                    Offer.State.AcceptedRefunded -> setDisputeResolved()
                    Offer.State.AcceptedDeliveryPost -> setSendReminder(offer, modifyOffer)
                    // Posted, offer needs to be marked as delivered.
                    Offer.State.AcceptedDeliveryPostDispatched -> setMarkDelivered(offer, modifyOffer)
                    // For the buyer, a delivered post, a collected item and a completed offer all
                    // lead to the same review button.
                    Offer.State.AcceptedDeliveryPostDelivered -> setLeaveReview(offer, modifyOffer)
                    Offer.State.AcceptedDeliveryCollection -> setMarkCollected(offer, modifyOffer)
                    Offer.State.AcceptedDeliveryCollectionCollected -> setLeaveReview(offer, modifyOffer)

                    Offer.State.Completed -> setLeaveReview(offer, modifyOffer)

                    else -> {}
                }
            }

            Offer.Type.SELLING -> {
                when (offer.state) {
                    null -> {
                        btnPrimary.visibleOrGone(false)
                        vAcceptButtons.visibleOrGone(false)
                    }
                    // Waiting to be accepted
                    Offer.State.New -> setAccept(offer, modifyOffer)
                    Offer.State.Declined -> setMessageBuyer(offer, modifyOffer)
                    // Waiting for buyer to complete payment
                    Offer.State.Accepted -> setSendReminder(offer, modifyOffer)
                    // Both sides show the same disabled resolved label once a refund has settled
                    // the dispute.
                    Offer.State.AcceptedRefunded -> setDisputeResolved()
                    Offer.State.AcceptedDeliveryPost -> setMarkDispatched(offer, modifyOffer)
                    // Waiting for buyer to mark item as delivered
                    Offer.State.AcceptedDeliveryPostDispatched -> setPending()
                    // The seller closes the trade after the buyer has marked the item delivered or
                    // collected.
                    Offer.State.AcceptedDeliveryPostDelivered -> setMarkComplete(offer, modifyOffer)
                    // Waiting for buyer to mark as collected
                    Offer.State.AcceptedDeliveryCollection -> setPending()
                    Offer.State.AcceptedDeliveryCollectionCollected -> setMarkComplete(
                        offer,
                        modifyOffer
                    )

                    // Completed is handled the same way for buyer and seller.
                    Offer.State.Completed -> setLeaveReview(offer, modifyOffer)

                    else -> {}
                }
            }

            else -> {}
        }

        // This runs after the switch, so an open dispute replaces any button chosen above,
        // including the accept/decline pair, with the disabled disputing button. A refunded offer
        // keeps its resolved label instead. Example: a selling offer in AcceptedDeliveryPost with
        // disputedAt set first gets the mark-dispatched button, then this line turns it into
        // disputing.
        if (offer.disputedAt != null && offer.state != Offer.State.AcceptedRefunded) setDisputing()
    }

    /**
     * Shows only one group. Primary shows the single button and hides the pair, and Accept does
     * the reverse.
     */
    private fun setButtons(buttons: Buttons) {
        btnPrimary.visibleOrGone(buttons == Buttons.Primary)
        vAcceptButtons.visibleOrGone(buttons == Buttons.Accept)
    }

    private fun setMessageSeller(offer: Offer, modifyOffer: IModifyOffer) {
        setButtons(Buttons.Primary)
        btnPrimary.style(Widget.Paperclip.Button::secondary)
        btnPrimary.text = stringFromResId(R.string.trading_button_message_seller)
        btnPrimary.setOnClickListener { modifyOffer.messageSeller(offer) }
    }

    /**
     * enabled defaults to true. Only the buyer's Declined case passes a computed value.
     */
    private fun setNewOffer(offer: Offer, modifyOffer: IModifyOffer, enabled: Boolean = true) {
        setButtons(Buttons.Primary)
        btnPrimary.style(Widget.Paperclip.Button::negative)
        btnPrimary.isEnabled = enabled
        btnPrimary.text = stringFromResId(R.string.trading_button_new_offer)
        btnPrimary.setOnClickListener { modifyOffer.newOffer(offer) }
    }

    private fun setBuyNow(offer: Offer, modifyOffer: IModifyOffer) {
        setButtons(Buttons.Primary)
        btnPrimary.style(Widget.Paperclip.Button::positive)
        btnPrimary.text = stringFromResId(R.string.trading_button_buy_now)
        btnPrimary.setOnClickListener { modifyOffer.buyNow(offer) }
    }

    private fun setResendPayment(offer: Offer, modifyOffer: IModifyOffer) {
        setButtons(Buttons.Primary)
        btnPrimary.style(Widget.Paperclip.Button::primary)
        btnPrimary.text = stringFromResId(R.string.trading_button_resend_payment)
        btnPrimary.setOnClickListener { modifyOffer.resendPayment(offer) }
    }

    private fun setLeaveReview(offer: Offer, modifyOffer: IModifyOffer) {
        setButtons(Buttons.Primary)
        btnPrimary.style(Widget.Paperclip.Button::secondary)
        // Once the offer is reviewed, the label changes and the button is disabled so the review
        // action is not offered again. The listener is still attached, but Android does not
        // deliver taps to a disabled button.
        btnPrimary.text = when (offer.isReviewed) {
            true -> stringFromResId(R.string.trading_button_reviewed)
            else -> stringFromResId(R.string.trading_button_leave_review)
        }

        btnPrimary.isEnabled = !offer.isReviewed
        btnPrimary.setOnClickListener { modifyOffer.reviewUser(offer) }
    }

    private fun setDisputeResolved() {
        setButtons(Buttons.Primary)
        btnPrimary.style(Widget.Paperclip.Button::secondary)
        btnPrimary.text = stringFromResId(R.string.trading_button_dispute_resolved)
        // The empty listener replaces the handler left by a previous state, so a stale action
        // stays detached even after set re-enables the button.
        btnPrimary.setOnClickListener { }
        btnPrimary.isEnabled = false
    }

    /**
     * Used on the seller side while the buyer must act next. The button is shown disabled with no
     * action.
     */
    private fun setPending() {
        setButtons(Buttons.Primary)
        btnPrimary.style(Widget.Paperclip.Button::secondary)
        btnPrimary.text = stringFromResId(R.string.trading_button_pending)
        btnPrimary.setOnClickListener { }
        btnPrimary.isEnabled = false
    }

    /**
     * Shared by the buyer in AcceptedDeliveryPost and the seller in Accepted. Both forward the tap
     * to sendReminder with the offer.
     */
    private fun setSendReminder(offer: Offer, modifyOffer: IModifyOffer) {
        setButtons(Buttons.Primary)
        btnPrimary.style(Widget.Paperclip.Button::secondary)
        btnPrimary.text = stringFromResId(R.string.trading_button_send_reminder)
        btnPrimary.setOnClickListener { modifyOffer.sendReminder(offer) }
    }

    /**
     * Each mark helper uses the primary style and forwards the tap to the matching IModifyOffer
     * step for the current state.
     */
    private fun setMarkCollected(offer: Offer, modifyOffer: IModifyOffer) {
        setButtons(Buttons.Primary)
        btnPrimary.style(Widget.Paperclip.Button::primary)
        btnPrimary.text = stringFromResId(R.string.trading_button_mark_collected)
        btnPrimary.setOnClickListener { modifyOffer.markCollected(offer) }
    }

    private fun setMarkDelivered(offer: Offer, modifyOffer: IModifyOffer) {
        setButtons(Buttons.Primary)
        btnPrimary.style(Widget.Paperclip.Button::primary)
        btnPrimary.text = stringFromResId(R.string.trading_button_mark_delivered)
        btnPrimary.setOnClickListener { modifyOffer.markDelivered(offer) }
    }

    private fun setMarkDispatched(offer: Offer, modifyOffer: IModifyOffer) {
        setButtons(Buttons.Primary)
        btnPrimary.style(Widget.Paperclip.Button::primary)
        btnPrimary.text = stringFromResId(R.string.trading_button_mark_dispatched)
        btnPrimary.setOnClickListener { modifyOffer.markDispatched(offer) }
    }

    private fun setMarkComplete(offer: Offer, modifyOffer: IModifyOffer) {
        setButtons(Buttons.Primary)
        btnPrimary.style(Widget.Paperclip.Button::primary)
        btnPrimary.text = stringFromResId(R.string.trading_button_mark_complete)
        btnPrimary.setOnClickListener { modifyOffer.markComplete(offer) }
    }

    /**
     * Apart from hiding it, this leaves btnPrimary untouched. The accept and decline buttons keep
     * their layout styling and text and only get new listeners.
     */
    private fun setAccept(offer: Offer, modifyOffer: IModifyOffer) {
        setButtons(Buttons.Accept)
        btnAccept.setOnClickListener { modifyOffer.accept(offer) }
        btnDecline.setOnClickListener { modifyOffer.decline(offer) }
    }

    private fun setMessageBuyer(offer: Offer, modifyOffer: IModifyOffer) {
        setButtons(Buttons.Primary)
        btnPrimary.style(Widget.Paperclip.Button::secondary)
        btnPrimary.text = stringFromResId(R.string.trading_button_message_buyer)
        btnPrimary.setOnClickListener { modifyOffer.messageBuyer(offer) }
    }

    /**
     * Like the other status helpers, it attaches an empty listener and disables the button, so it
     * shows a status with no action.
     */
    private fun setDisputing() {
        setButtons(Buttons.Primary)
        btnPrimary.style(Widget.Paperclip.Button::primary)
        btnPrimary.text = stringFromResId(R.string.trading_button_disputing)
        btnPrimary.setOnClickListener { }
        btnPrimary.isEnabled = false
    }

    /**
     * Handler for the problem link. It only delegates to IModifyOffer.dispute.
     */
    private fun dispute(offer: Offer, modifyOffer: IModifyOffer) = modifyOffer.dispute(offer)

    /**
     * Selects which of the two mutually exclusive button groups setButtons reveals.
     */
    private enum class Buttons {
        Primary, Accept
    }
}
