/*
 * Shows a description clamped to three lines, with a toggle that expands it fully or collapses it
 * again. The toggle button appears only when the laid-out text runs past three lines.
 */
package co.teltarex.co.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

import co.teltarex.co.R
import co.teltarex.co.extension.stringFromResId
import co.teltarex.co.extension.visibleOrGone
import kotlinx.android.synthetic.main.view_see_more_text.view.*

class SeeMoreTextView @JvmOverloads constructor (context: Context, attrs: AttributeSet? = null, defStyle: Int = 0, defStyleRes: Int = 0): FrameLayout(context, attrs, defStyle, defStyleRes) {

    init {
        inflate(context, R.layout.view_see_more_text, this)

        vSeeMoreButton.setOnClickListener {
            // Any limit under 10 counts as collapsed, so the first tap expands to 9999 lines and
            // the next tap returns to 3.
            if (tvDescription.maxLines < 10) {
                tvDescription.maxLines = 9999
                tvSeeMore.text = R.string.btn_see_less.stringFromResId()
                ivSeeMore.setImageResource(R.drawable.ic_arrow_up)
            } else {
                tvDescription.maxLines = 3
                tvSeeMore.text = R.string.btn_see_more.stringFromResId()
                ivSeeMore.setImageResource(R.drawable.ic_arrow_down)
            }
        }
    }

    // The getter reads the view immediately, so right after a set it returns the old text until
    // the posted update runs; it never returns null.
    var text: String?
        get() = tvDescription.text.toString()
        set(value) {
            // Posted so the text view has a layout to count lines from. If layout is still null,
            // the button's visibility stays unchanged.
            post {
                tvDescription.text = value
                tvDescription.visibleOrGone(!value.isNullOrEmpty())
                tvDescription.layout?.apply {
                    vSeeMoreButton.visibleOrGone(lineCount > 3)
                }
            }
        }
}
