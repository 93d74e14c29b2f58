/*
 * Extends TextView with an ellipsis check, a font setter and helpers that write text in a single
 * color span.
 */
package co.teltarex.co.extension

import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.widget.TextView

import androidx.annotation.ColorInt
import androidx.annotation.FontRes
import androidx.core.content.res.ResourcesCompat

import co.teltarex.co.App
import co.teltarex.co.R

/**
 * Marquee counts as not ellipsized. Otherwise any line with a positive ellipsis count makes this
 * true, and it is false while no layout exists.
 */
fun TextView.isTextViewEllipsized(): Boolean = if (ellipsize == null || TextUtils.TruncateAt.MARQUEE == ellipsize) false
else layout?.run {
    (0 until lineCount).find { getEllipsisCount(it) > 0 } != null
} ?: false

fun TextView.setFont(@FontRes typeFace: Int = R.font.sofia_pro_semibold) {
    // Loads the font through the current activity, which must be set or this throws.
    App.currentActivity.get()!!.let {
        typeface = ResourcesCompat.getFont(it, typeFace)
    }
}

fun TextView.setText(text: String, @ColorInt color: Int) {
    // Clears the text first so that append starts from empty.
    setText("")
    append(text, color)
}

fun TextView.append(text: String, @ColorInt color: Int) {
    append(SpannableString(text).apply {
        setSpan(ForegroundColorSpan(color), 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    })
}
