/*
 * Shows password strength as a horizontal row of five equal bars, filled from the left according
 * to the zxcvbn score of the given password. The bars are built once in init, and setPassword only
 * recolours them, so all bars stay in the default colour until a password is set.
 */
package co.teltarex.co.view

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.cardview.widget.CardView
import co.teltarex.co.R
import co.teltarex.co.extension.colorFromAttrId
import co.teltarex.co.extension.dp
import com.nulabinc.zxcvbn.Zxcvbn

class PasswordStrengthView @JvmOverloads constructor(
		context: Context,
		attrs: AttributeSet? = null,
		defStyle: Int = 0,
		defStyleRes: Int = 0
): LinearLayout(context, attrs, defStyle, defStyleRes) {

	private val strengthLevelViews by lazy { List(5) { CardView(context) } }
	private val colorPositive by lazy { colorFromAttrId(R.attr.colorPositive) }
	private val colorNegative by lazy { colorFromAttrId(R.attr.colorNegative) }
	private val colorDefault by lazy { colorFromAttrId(R.attr.colorTertiary) }

	init {
		orientation = HORIZONTAL
		strengthLevelViews.forEach { view ->
			val params = LayoutParams(0.dp, LayoutParams.MATCH_PARENT, 1f)
			// Every bar except the last gets a right margin, so gaps appear only between bars.
			if (view != strengthLevelViews.last()) {
				params.rightMargin = 8.dp
			}
			view.layoutParams = params
			view.elevation = 0f
			view.radius = 4.dp.toFloat()
			view.setCardBackgroundColor(colorDefault)
			if (view.parent != null) {
				(view.parent as ViewGroup).removeView(view)
			}
			addView(view)
		}
	}

	fun setPassword(password: String) {
		// zxcvbn scores 0..4, shifted so that 0 means an empty password
		val level = if (password.isEmpty()) 0 else (Zxcvbn().measure(password).score + 1)
		strengthLevelViews.forEachIndexed { index, view ->
			val colorPos = if (level == 5) colorPositive else colorNegative
			view.setCardBackgroundColor(if (index < level) colorPos else colorDefault)
		}
	}

}
