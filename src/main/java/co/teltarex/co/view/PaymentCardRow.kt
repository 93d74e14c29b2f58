/*
 * Binds a PaymentCard into a list row's title, description and icon views, which are looked up
 * once when the row wraps its view. Each call to set rewrites every view, so one row can be reused
 * for another card.
 */
package co.teltarex.co.view

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import co.teltarex.co.R
import co.teltarex.co.extension.colorFromAttrId
import co.teltarex.co.extension.dp
import co.teltarex.co.extension.stringFromResId
import co.teltarex.co.model.PaymentCard
import co.teltarex.co.utils.TextUtils

class PaymentCardRow(val view: View) {
	val tvText = view.findViewById<TextView>(R.id.tvTitle)
	val tvDescription = view.findViewById<TextView>(R.id.tvDescription)
	val ivImage = view.findViewById<ImageView>(R.id.ivImage)

	fun set(paymentCard: PaymentCard) {
		val types = paymentCard.typeEnum.named + " *" + paymentCard.last4Digits

		// The title reads as the card type name followed by the masked last four digits, and only
		// the "*" plus digits part gets the secondary text colour and light font.
		tvText.text = TextUtils.spannable(
				types,
				"*" + paymentCard.last4Digits,
				colorFromAttrId(R.attr.textColorSecondary),
				R.font.sofia_pro_light
		)

		val fullName = paymentCard.address.fullName
		var paymentCardExpiringDate = paymentCard.expirationDate
		// Four-digit expiration dates get a slash after the month
		if (paymentCardExpiringDate.length == 4) {
			// For example, "0425" becomes "04/25"; dates of any other length are passed on
			// unchanged.
			paymentCardExpiringDate = StringBuilder(paymentCardExpiringDate)
					.insert(2, "/")
					.toString()
		}
		val expiredDate = stringFromResId(R.string.date_expires, paymentCardExpiringDate)
		tvDescription.text = "$fullName\n$expiredDate"

		ivImage.setImageResource(paymentCard.typeEnum.iconResourceId)
		ivImage.setBackgroundResource(R.drawable.bg_stroked)
		val padding = 4.dp
		ivImage.setPadding(padding, padding, padding, padding)
	}
}
