/*
 * Extension functions for Android views that show or hide them with an optional alpha fade, change
 * margins, padding and size, hide the soft keyboard, and run code once a view has been measured.
 * All four public visibility functions lead into the private setVisibility. That function compares
 * the requested state with the current one to choose a fade-in, a fade-out or an immediate change.
 */
package co.teltarex.co.extension

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams
import android.view.ViewGroup.MarginLayoutParams
import android.view.ViewTreeObserver
import android.view.inputmethod.InputMethodManager

fun View.visibleOrGone(visible: Boolean, animated: Boolean = false) {
    setVisibility(this, visible, true, animated)
}

fun View.visibleOrInvisible(visible: Boolean, animated: Boolean = false) {
    setVisibility(this, visible, false, animated)
}

/**
 * The view counts as visible whenever the value is non-null, so passing null hides it. A Boolean
 * argument still picks the Boolean overload above, because that overload is more specific.
 */
fun View.visibleOrGone(visible: Any?, animated: Boolean = false) {
    visibleOrGone(visible != null, animated)
}

fun View.visibleOrInvisible(visible: Any?, animated: Boolean = false) {
    visibleOrInvisible(visible != null, animated)
}

fun View.hideKeyboard() {
    val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    imm.hideSoftInputFromWindow(windowToken, 0)
}

fun View.setLeftMargin(margin: Int) {
    // Every margin setter does nothing when the layout params are null or are not
    // MarginLayoutParams.
    if (layoutParams is MarginLayoutParams) {
        (layoutParams as MarginLayoutParams).apply {
            leftMargin = margin
            // MarginLayoutParams has no requestLayout, so inside apply this call goes to the View
            // receiver and makes the new margin take effect.
            requestLayout()
        }
    }
}

fun View.setRightMargin(margin: Int) {
    if (layoutParams is MarginLayoutParams) {
        (layoutParams as MarginLayoutParams).apply {
            rightMargin = margin
            requestLayout()
        }
    }
}

fun View.setTopMargin(margin: Int) {
    if (layoutParams is MarginLayoutParams) {
        (layoutParams as MarginLayoutParams).apply {
            topMargin = margin
            requestLayout()
        }
    }
}

fun View.setBottomMargin(margin: Int) {
    if (layoutParams is MarginLayoutParams) {
        (layoutParams as MarginLayoutParams).apply {
            bottomMargin = margin
            requestLayout()
        }
    }
}

fun View.setMargins(l: Int, t: Int, r: Int, b: Int) {
    if (layoutParams is MarginLayoutParams) {
        (layoutParams as MarginLayoutParams).apply {
            setMargins(l, t, r, b)
            requestLayout()
        }
    }
}

fun View.setTopPadding(padding: Int) {
    setPadding(paddingLeft, padding, paddingRight, paddingBottom)
}

fun View.setBottomPadding(padding: Int) {
    setPadding(paddingLeft, paddingTop, paddingRight, padding)
}

fun View.setLeftPadding(padding: Int) {
    setPadding(padding, paddingTop, paddingRight, paddingBottom)
}

fun View.setRightPadding(padding: Int) {
    setPadding(paddingLeft, paddingTop, padding, paddingBottom)
}

fun View.setLayoutParams(widthMatchParent: Boolean, heightMatchParent: Boolean) {
    // The existing params are replaced with plain ViewGroup.LayoutParams. This drops any margins
    // and parent-specific settings, and the margin setters above then do nothing.
    layoutParams = ViewGroup.LayoutParams(
        if (widthMatchParent) LayoutParams.MATCH_PARENT else LayoutParams.WRAP_CONTENT,
        if (heightMatchParent) LayoutParams.MATCH_PARENT else LayoutParams.WRAP_CONTENT
    )
}

fun View.setHeight(height: Int) {
    // The existing params are changed and then assigned back so the view picks up the new size.
    // The view must already have layout params.
    layoutParams = layoutParams.apply {
        this.height = height
    }
}

fun View.setWidth(width: Int) {
    layoutParams = layoutParams.apply {
        this.width = width
    }
}
/**
 * The result is whatever the lambda returns, not necessarily the receiver.
 */
inline fun <T : View> T.style(applyStyle: (T.() -> T)) = applyStyle()

fun View.setRippleEffect() {
    setBackgroundResource(resourceIdFromAttrId(android.R.attr.selectableItemBackgroundBorderless))
}

fun View.setAlphaEnabled(isEnabled: Boolean) {
    // A disabled view is drawn at half opacity.
    alpha = if (isEnabled) 1.0F else 0.5F
    setEnabled(isEnabled)
}

private fun setVisibility(
    view: View,
    visible: Boolean,
    gone: Boolean = false,
    animated: Boolean = false
) {
    // Only VISIBLE counts as shown, so both INVISIBLE and GONE are treated as hidden.
    val wasShown = view.visibility == View.VISIBLE

    val show = {
        view.visibility = View.VISIBLE
    }

    val hide = {
        view.visibility = if (gone) View.GONE else View.INVISIBLE
    }

    when {
        animated && visible && !wasShown -> {
            // A fade-in starts at alpha 0, makes the view visible and then animates alpha to 1.
            view.alpha = 0.0F
            show()
            view.animate().alpha(1.0F)
        }
        animated && !visible && wasShown -> {
            view.animate()
                .alpha(0.0F)
                .withEndAction {
                    // Alpha is reset to 1 after hiding, so a later non-animated show appears fully
                    // opaque.
                    hide()
                    view.alpha = 1.0F
                }
        }
        // This covers non-animated calls, which change visibility without touching alpha, and
        // animated calls that ask for the current state.
        visible -> {
            if (animated) {
                // A running fade is cancelled so a fade-out's end action cannot hide the view after
                // this, and the view ends fully opaque.
                view.animate().cancel()
                view.alpha = 1.0F
            }
            show()
        }
        else -> {
            hide()
        }
    }
}

inline fun <T : View> T.afterMeasured(crossinline f: T.() -> Unit) {
    viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            // A global layout can happen before the view has a size. The listener stays until both
            // dimensions are positive, then removes itself so f runs only once. If the view never
            // gets a non-zero size, f never runs.
            if (measuredWidth > 0 && measuredHeight > 0) {
                viewTreeObserver.removeOnGlobalLayoutListener(this)
                f()
            }
        }
    })
}
