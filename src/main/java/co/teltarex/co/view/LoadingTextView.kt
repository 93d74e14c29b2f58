/*
 * At construction, a view with no text is filled with blank spaces and given a half-transparent
 * background in its text colour. The next setText call restores the background saved beforehand
 * and clears the loading flag, so the placeholder goes away when real text arrives.
 */
package co.teltarex.co.view

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.graphics.ColorUtils
import co.teltarex.co.R

/**
 * A [AppCompatTextView] that can be styled to appear loading, i.e. have no text and a
 * tinted background color.
 *
 * Specify a [Length] to override the default loading string length
 */
class LoadingTextView : AppCompatTextView {

    /**
     * The multiplier times ten gives the number of spaces in the placeholder, so SHORT gives 10
     * and MEDIUM gives 20.
     */
    private enum class Length(val multiplier: Int) {
        SHORT(1), MEDIUM(2), LONG(3), EXTRALONG(70)
    }

    private var defaultBackgroundColor: Int? = null
    private var initialized = false
    private var loading = false
    private var length: Length? = null

    private fun initialize(attributeSet: AttributeSet?, defStyleAttr: Int?) {
        // The first styleable attribute is used as an ordinal into values(). With no AttributeSet
        // the length is MEDIUM. With an AttributeSet but the attribute unset, the default 0
        // selects SHORT.
        length = attributeSet?.let {
            Length.values()[context.theme.obtainStyledAttributes(
                it,
                R.styleable.LoadingTextView,
                defStyleAttr ?: 0,
                0
            )
                .getInt(0, 0)]
        } ?: Length.MEDIUM

        if (loading) {
            defaultBackgroundColor?.let { setBackgroundColor(it) }
            loading = false
        }
        if (!initialized && text.isNullOrEmpty()) {
            val backgroundColor = ColorUtils.setAlphaComponent(currentTextColor, 128)
            // With no background the saved colour is 0, which is fully transparent.
            defaultBackgroundColor = background?.let { (it as ColorDrawable).color } ?: 0
            setBackgroundColor(backgroundColor)
            (length)?.let { setText(" ".repeat(it.multiplier * 10)) }
            loading = true
        }
        initialized = true
    }

    override fun setText(text: CharSequence?, type: BufferType?) {
        if (loading) {
            defaultBackgroundColor?.let { setBackgroundColor(it) }
            loading = false
        }
        super.setText(text, type)
    }

    constructor(context: Context) : super(context) {
        initialize(null, null)
    }

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet) {
        initialize(attributeSet, null)
    }

    constructor(
        context: Context,
        attributeSet: AttributeSet,
        defStyleAttr: Int
    ) : super(context, attributeSet, defStyleAttr) {
        initialize(attributeSet, defStyleAttr)
    }
}
