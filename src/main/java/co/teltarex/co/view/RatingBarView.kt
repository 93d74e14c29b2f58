/*
 * Shows a five-star rating inflated from a layout and can let the user pick a rating by tapping a
 * star. Setting rating redraws the stars. Taps count only after setInteractionEnabled(true) has
 * installed click handlers, and each counted tap reports the new rating to the listener given to
 * onRatingChanged.
 */
package co.teltarex.co.view

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.RelativeLayout
import co.teltarex.co.R
import co.teltarex.co.extension.dp

class RatingBarView : RelativeLayout {
	/**
	 * Any value is stored as given; a star is filled when its position is below the value, so 0 or
	 * less shows none and 5 or more shows all.
	 */
	var rating: Int = 0
		set(value) {
			field = value
			setStars(value)
		}
	private lateinit var starViews: List<ImageView>
	private var ratingChangedListener: ((Int) -> Unit)? = null

	constructor(context: Context) : super(context) { init() }
	constructor(context: Context, attrs: AttributeSet) : super(context, attrs) { init() }
	constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) { init() }
	constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes) { init() }

	private fun init() {
		inflate(context, R.layout.view_rating_bar, this)
		starViews = listOf(
				findViewById<ImageView>(R.id.iv0),
				findViewById<ImageView>(R.id.iv1),
				findViewById<ImageView>(R.id.iv2),
				findViewById<ImageView>(R.id.iv3),
				findViewById<ImageView>(R.id.iv4)
		)
	}

	fun setInteractionEnabled(enabled: Boolean) {
		starViews.forEachIndexed { index, iv ->
			iv.setOnClickListener {
				// The handlers are installed even when enabled is false, so the captured flag
				// decides whether a tap does anything. Tapping the third star sets rating to 3,
				// then notifies the listener.
				if (enabled) {
					rating = index + 1
					ratingChangedListener?.invoke(rating)
				}
			}
		}
	}

	fun set(size: Size) {
		when (size) {
			Size.Small -> starViews.forEach { iv ->
				iv.layoutParams.width = 16.dp
				iv.layoutParams.height = 16.dp
			}
			Size.Big -> starViews.forEach { iv ->
				iv.layoutParams.width = 32.dp
				iv.layoutParams.height = 32.dp
			}
		}
		requestLayout()
	}

	fun onRatingChanged(onRatingChanged: (rating: Int) -> Unit) {
		ratingChangedListener = onRatingChanged
	}

	private fun setStars(rating: Int) {
		starViews.forEachIndexed { index, imageView ->
			val starRes = if (index < rating && rating > 0) R.drawable.ic_star_true else R.drawable.ic_star_false
			imageView.setImageResource(starRes)
		}
	}

	enum class Size {
		Small,
		Big
	}
}
