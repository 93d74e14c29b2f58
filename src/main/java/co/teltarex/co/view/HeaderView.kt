/*
 * Fills an offer header from either an Offer or its already-derived parts. The Offer overload
 * reduces the offer's state to a widget state and passes count, type and that state to the second
 * overload, which sets the title, the count label and the view-all button. All five child views
 * are looked up once, when the object is built, so the passed view must already contain every one
 * of those ids.
 */
package co.teltarex.co.view

import android.annotation.SuppressLint
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import co.teltarex.co.R
import co.teltarex.co.extension.stringFromResId
import co.teltarex.co.extension.style
import co.teltarex.co.extension.visibleOrGone
import co.teltarex.co.model.Offer

class HeaderView(val view: View) {
    val tvHeader: TextView = view.findViewById(R.id.tvHeader)
    val tvHeaderCount: TextView = view.findViewById(R.id.lblHeaderCount)
    val tvHeaderInfo: TextView = view.findViewById(R.id.tvHeaderInfo)
    val btnEdit: ImageView = view.findViewById(R.id.btnHeaderEdit)
    val btnSecondary: Button = view.findViewById(R.id.btnHeaderSecondary)

    fun setOfferCount(model: Offer, onViewAll: () -> Unit) {
        val type = model.type;
        val state = model.state

        // New maps to PENDING and Declined maps to DECLINED; every other state falls through to
        // ACCEPTED.
        val widgetState = when (state) {
            Offer.State.New -> Offer.WidgetState.PENDING
            Offer.State.Declined -> Offer.WidgetState.DECLINED
            else -> Offer.WidgetState.ACCEPTED
        }
        setOfferCount(model.offerCount, type, widgetState, onViewAll)
    }

    @SuppressLint("SetTextI18n")
    fun setOfferCount(offerCount: Int, type: Offer.Type, state: Offer.WidgetState, onViewAll: () -> Unit) {
        // The listener is replaced on each call, so only the most recent onViewAll runs.
        btnSecondary.setOnClickListener {
            onViewAll()
        }

        // Only three type and state pairs get a title, so BUYING with PENDING, or either type with
        // ACCEPTED, leaves the header empty.
        tvHeader.text = when (type to state) {
            Offer.Type.SELLING to Offer.WidgetState.PENDING ->
                R.string.trading_offers_on_item_active.stringFromResId()
            Offer.Type.SELLING to Offer.WidgetState.DECLINED ->
                R.string.trading_offers_on_item_declined.stringFromResId()
            Offer.Type.BUYING to Offer.WidgetState.DECLINED ->
                R.string.trading_offers_on_item_declined.stringFromResId()
            else -> String()
        }

        tvHeaderCount.text = offerCount.toString()
        // With offerCount 0 the label still gets the text "0", but it is passed false, so only
        // counts of 1 or more are made visible.
        tvHeaderCount.visibleOrGone(offerCount > 0)

        btnSecondary.visibleOrGone(true)
        btnSecondary.style(Widget.Paperclip.Button::tertiary)
        btnSecondary.text = R.string.trading_view_all.stringFromResId()
    }
}
