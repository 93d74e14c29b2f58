/*
 * Fills the inflated item header with the item's name and a price line. The price line gets a
 * delivery part only when payments are available. Each constructor inflates the layout into this
 * frame first, so setup can find the title and price views by id. Setup can be called again to
 * replace their text.
 */
package co.teltarex.co.view

import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import co.teltarex.co.R
import co.teltarex.co.extension.setFont
import co.teltarex.co.extension.stringFromResId
import co.teltarex.co.model.Item
import co.teltarex.co.utils.TextUtils

class ItemHeaderView : FrameLayout {

    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(
        context,
        attrs,
        defStyleAttr,
        defStyleRes
    ) {
        init()
    }

    private lateinit var inflatedView: View

    private fun init() {
        inflatedView = inflate(context, R.layout.view_item_header, this)
    }

    fun setup(item: Item, paymentsAvailable: Boolean) {
        findViewById<LoadingTextView>(R.id.tvItemTitle).text = item.name
        findViewById<LoadingTextView>(R.id.tvItemTitle).setFont()

        val price: Spannable = TextUtils.spannablePrice(item)

        // Add the delivery price if payments are available, else just set item price
        if (paymentsAvailable) {
            // Collection only is chosen just when meet-in-person is on and postage is off. Every
            // other combination, including both off, falls through to the postage price, which
            // uses 0.0 when no postage cost is set.
            val priceDelivery: Spannable = when {
                // Meet-in-person delivery cost
                item.deliveryMethodMeetInPerson && item.deliveryMethodPostage.not() ->
                    SpannableString(stringFromResId(R.string.item_detail_price_collection_only))

                // Postage delivery cost
                else -> TextUtils.spannablePrice(
                    item.deliveryMethodPostageCost ?: 0.0,
                    R.string.item_detail_price_delivery,
                    true
                )
            }
            // The framework TextUtils is named in full because the app's own TextUtils is imported
            // under the same name. concat keeps the spans of each part, giving the item price,
            // then " + ", then the delivery text.
            val priceFinal = android.text.TextUtils.concat(price, " + ", priceDelivery)

            findViewById<TextView>(R.id.tvItemPrice).text = priceFinal

        } else {
            findViewById<TextView>(R.id.tvItemPrice).text = price
        }
    }
}
