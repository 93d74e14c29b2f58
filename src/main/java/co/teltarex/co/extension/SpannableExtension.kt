/*
 * Applies a color, font, pixel size or click handler to part of a Spannable, changing it in place
 * and returning it so calls can chain. Each setter does nothing when its value is null. The
 * single-argument forms pass the whole text as the substring and so cover all of it. Ranges come
 * from getIndexes, and when the substring is absent no span is applied.
 */
package co.teltarex.co.extension

import android.text.Spannable
import android.text.Spanned
import android.text.TextPaint
import android.text.style.AbsoluteSizeSpan
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View

import androidx.annotation.ColorInt
import androidx.annotation.FontRes
import androidx.annotation.Px

import co.teltarex.co.view.TypefaceSpanCompat

/**
 * Passing the full text makes getIndexes return the range 0 to length.
 */
fun Spannable.setColor(@ColorInt color: Int): Spannable = setColor("$this".toString(), color)

fun Spannable.setColor(substring: String, @ColorInt color: Int?): Spannable {
    if (color == null) return this

    getIndexes(substring)?.let { (start, end) ->
        setSpan(ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }

    return this
}

fun Spannable.setFontResId(@FontRes fontResId: Int?): Spannable = setFontResId("$this".toString(), fontResId)

fun Spannable.setFontResId(substring: String, @FontRes fontResId: Int?): Spannable {
    if (fontResId == null) return this

    getIndexes(substring)?.let { (start, end) ->
        setSpan(TypefaceSpanCompat(fontResId.fontFromResId()), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }

    return this
}

fun Spannable.setFontSize(@Px fontSize: Int?): Spannable = setFontSize("$this".toString(), fontSize)

fun Spannable.setFontSize(substring: String, @Px fontSize: Int?): Spannable {
    if (fontSize == null) return this

    getIndexes(substring)?.let { (start, end) ->
        setSpan(AbsoluteSizeSpan(fontSize), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }

    return this
}

fun Spannable.setOnClick(onClick: (() -> Unit)?): Spannable = setOnClick("$this".toString(), onClick)

fun Spannable.setOnClick(substring: String, onClick: (() -> Unit)?): Spannable {
    onClick ?: return this

    getIndexes(substring)?.let { (start, end) ->
        setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) = onClick()

            // An empty updateDrawState leaves the paint as it is, so the clickable text keeps its
            // look without link color or underline.
            override fun updateDrawState(ds: TextPaint) = Unit
        }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }

    return this
}

// Spans the whole text when the substring contains it, otherwise the first case-insensitive match
private fun Spannable.getIndexes(substring: String): Pair<Int, Int>? {
    // Example: for text "Hello", the substring "say hello there" contains it, giving 0..5; the
    // substring "LL" is found at 2, giving 2..4.
    val start = when {
        substring.contains("$this".toString(), true) -> 0
        else -> "$this".indexOf(substring, startIndex = 0, ignoreCase = true)
    }
    val end = when {
        substring.contains("$this".toString(), true) -> length
        else -> start + substring.length
    }

    // A missing match gives -1, and returning null makes every setter skip its span.
    if (start < 0) return null

    return start to end
}
