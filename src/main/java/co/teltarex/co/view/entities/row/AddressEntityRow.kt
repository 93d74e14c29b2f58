/*
 * Binds an Address into the shared entity row in three modes: delivery, collection and editable.
 * setDelivery and setEditable first call set and then overwrite the name or the description. set
 * hides the image frame, shows fullName and fullAddress with up to 10 lines, and applies the
 * optional border.
 */
package co.teltarex.co.view.entities.row

import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import co.teltarex.co.R
import co.teltarex.co.extension.colorFromAttrId
import co.teltarex.co.extension.setFont
import co.teltarex.co.extension.stringFromResId
import co.teltarex.co.extension.visibleOrGone
import co.teltarex.co.model.Address
import co.teltarex.co.utils.TextUtils

class AddressEntityRow(view: View) : EntityRow<Address>(view) {

    /**
     * Everything set leaves behind stays in place, such as the 10-line limit and the border. Only
     * the name, now the delivery header built from fullName, and the description, now
     * formattedAddress instead of fullAddress, are replaced.
     */
    fun setDelivery(
        model: Address,
        borderResId: Int? = null
    ) {
        set(model, borderResId)
        view.findViewById<TextView>(R.id.tvEntityName).text =
            R.string.trading_address_header_delivery.stringFromResId(model.fullName)
        view.findViewById<TextView>(R.id.tvEntityDescription).text = model.formattedAddress
    }

    /**
     * Does not call set, so it hides the image frame and applies the border itself, and the
     * description's line limit stays as earlier bindings left it.
     */
    fun setCollection(name: String, borderResId: Int? = null) {
        view.findViewById<FrameLayout>(R.id.vEntityImage).visibleOrGone(false)
        view.findViewById<TextView>(R.id.tvEntityName).text =
            R.string.trading_address_header_collection.stringFromResId(name)
        // Clears the description so text from an earlier binding of this view does not remain.
        view.findViewById<TextView>(R.id.tvEntityDescription).text = ""
        borderResId?.let(view::setBackgroundResource)
    }

    fun setEditable(
        model: Address,
        borderResId: Int? = null,
        onEdit: (address: Address) -> Unit
    ) {
        set(model, borderResId)
        // The prompt sentence contains fullAddress, and both strings go to TextUtils.spannable
        // with the secondary colour and light font, while the base text uses the primary colour
        // and regular font.
        val s = R.string.buy_now_delivery_address_multiple_edit.stringFromResId(model.fullAddress)
        view.findViewById<TextView>(R.id.tvEntityDescription).apply {
            setTextColor(R.attr.textColorPrimary.colorFromAttrId())
            setFont(R.font.sofia_pro_regular)
            text = TextUtils.spannable(
                s,
                model.fullAddress,
                R.attr.textColorSecondary.colorFromAttrId(),
                R.font.sofia_pro_light
            )
            // Only the description text is clickable, and it passes back the model bound here.
            setOnClickListener { onEdit(model) }
        }
    }

    override fun set(
        model: Address,
        borderResId: Int?
    ) {
        view.findViewById<FrameLayout>(R.id.vEntityImage).visibleOrGone(false)
        view.findViewById<TextView>(R.id.tvEntityName).text = model.fullName
        view.findViewById<TextView>(R.id.tvEntityDescription).apply {
            text = model.fullAddress
            // Displays full address
            maxLines = 10
        }
        borderResId?.let(view::setBackgroundResource)
    }
}
