/*
 * Fills a compact offer card from an Offer. The value bar and trading details are handed to
 * wrapper views that are bound once at construction. The header and the delivery address row are
 * set directly in set.
 */
package co.teltarex.co.view

import android.view.View

import co.teltarex.co.R
import co.teltarex.co.extension.formattedDate
import co.teltarex.co.extension.parseDate
import co.teltarex.co.extension.stringFromResId
import co.teltarex.co.extension.visibleOrGone
import co.teltarex.co.model.Offer
import co.teltarex.co.utils.IModifyOffer
import co.teltarex.co.view.entities.row.AddressEntityRow

class TradingCompactOfferView(
    val view: View
) {

    private val vHeader = HeaderView(view.findViewById(R.id.vHeader))
    private val vOfferValue = OfferButtonsView(view.findViewById(R.id.vOfferValueBar))
    private val tradingDetailsView = TradingDetailsView(view.findViewById(R.id.vTradingDetails))

    fun set(
        offer: Offer,
        modifyOffer: IModifyOffer,
        tradingDetailsViewNavigable: TradingDetailsView.Navigable,
        itemDetailNavigable: Boolean = true
    ) {

        // The edit button opens the modify menu for this offer and passes along whether item
        // detail navigation is allowed.
        vHeader.btnEdit.setOnClickListener {
            modifyOffer.showMenu(offer, itemDetailNavigable)
        }

        vHeader.btnEdit.visibleOrGone(true)
        vHeader.tvHeaderInfo.visibleOrGone(true)
        vHeader.tvHeaderInfo.text = offer.created.parseDate().formattedDate()

        tradingDetailsView.set(offer, itemDetailNavigable, tradingDetailsViewNavigable)
        vOfferValue.set(offer, modifyOffer)
        // Buying offers get one title, and selling offers are split by whether paidAt is set, so a
        // paid sale reads differently from one that is still only offered.
        vHeader.tvHeader.text = when (offer.type) {
            Offer.Type.BUYING -> R.string.trading_buying_row_subheader.stringFromResId()
            Offer.Type.SELLING -> if (offer.paidAt != null) {
                R.string.trading_selling_row_subheader_paid.stringFromResId()
            } else R.string.trading_selling_row_subheader_offered.stringFromResId()
        }

        when {
            // The address row shows only when detail navigation is off and a delivery address
            // exists. Every other case hides it, so rebinding the view clears an address left from
            // an earlier offer.
            !itemDetailNavigable && offer.deliveryAddress != null -> {
                view.findViewById<View>(R.id.vAddressEntity).visibleOrGone(true)

                AddressEntityRow(view.findViewById(R.id.vAddressEntity))
                    .setDelivery(offer.deliveryAddress, R.drawable.bg_stroked_tertiary)
            }
            else -> {
                view.findViewById<View>(R.id.vAddressEntity).visibleOrGone(false)
            }
        }
    }

}
