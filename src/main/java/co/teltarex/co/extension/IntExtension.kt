package co.teltarex.co.extension

import android.content.res.ColorStateList
import android.content.res.Resources
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.util.TypedValue

import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.ColorUtils

import co.teltarex.co.App
import co.teltarex.co.activity.base.BaseActivity

import kotlin.reflect.KClass

/**
 * Ids below 1 return an empty string instead of throwing, so an unset id of 0 is harmless.
 */
fun Int.stringFromResId(): String = if (this < 1) "" else App.instance.applicationContext.getString(this)

fun Int.stringFromResId(vararg formats: Any?): String = if (this < 1) "" else App.instance.applicationContext.getString(this, *formats)

fun Int.stringQuantityFromResId(quantity: Int, vararg formats: Any?): String = if (this < 1) "" else App.instance.applicationContext.resources.getQuantityString(this, quantity, *formats)

/**
 * Prefers the current BaseActivity so the color resolves against its theme; falls back to the
 * application context when none is current.
 */
fun Int.colorFromResourceId(): Int =
    (App.currentActivity.get() as? BaseActivity<*, *>)?.let {
        ContextCompat.getColor(it, this)
    } ?: ContextCompat.getColor(App.instance.applicationContext, this)


fun Int.colorStateListFromResourceId(): ColorStateList =
    (App.currentActivity.get() as? BaseActivity<*, *>)?.let {
        // Throws if the id yields no color state list.
        ContextCompat.getColorStateList(it, this)!!
    } ?: ContextCompat.getColorStateList(App.instance.applicationContext, this)!!

fun Int.colorFromAttrId(): Int {
    val typedValue = TypedValue()
    val theme = (App.currentActivity.get() as? BaseActivity<*, *>)?.let {
        it.theme
    } ?: App.instance.applicationContext.theme
    // Follows references. If the attribute is not in the theme, data keeps its default of 0.
    theme.resolveAttribute(this, typedValue, true)
    return typedValue.data
}

fun Int.dimensionInPxFromResId(): Int = App.instance.applicationContext.resources.getDimensionPixelSize(this)

fun Int.dimensionFloatFromResId(): Float {
    val typedValue = TypedValue()
    // The value's data is read as float bits, so this only suits float-typed values.
    App.instance.applicationContext.resources.getValue(this, typedValue, true)
    return typedValue.float
}

fun Int.drawableFromResId(): Drawable = ContextCompat.getDrawable(App.instance.applicationContext, this)!!

/**
 * Returns 0 when the attribute is missing or resolves to no resource.
 */
fun Int.resourceIdFromAttrId(): Int {
    val typedValue = TypedValue()
    val theme = (App.currentActivity.get() as? BaseActivity<*, *>)?.let {
        it.theme
    } ?: App.instance.applicationContext.theme
    theme.resolveAttribute(this, typedValue, true)
    return typedValue.resourceId
}

fun Int.fontFromResId(): Typeface = ResourcesCompat.getFont(App.instance.applicationContext, this)!!

/**
 * Converts pixels to dp using system display metrics: 30 px at density 3.0 gives 10. The result is
 * truncated.
 */
val Int.px: Int
    get() {
        val density = Resources.getSystem().displayMetrics.density
        return (this / density).toInt()
    }


/**
 * 10 dp at density 2.75 gives 27, since 27.5 is truncated.
 */
val Int.dp
    get() : Int {
        val density = Resources.getSystem().displayMetrics.density
        return (this * density).toInt()
    }


fun <T : Enum<*>> Int.toEnum(klass: KClass<T>): T = toEnum(klass, this)

/**
 * A null bound is skipped. The minimum is applied first, so if min is greater than max the result
 * is max.
 */
fun Int.inRange(minValue: Int?, maxValue: Int?): Int {
    var int = this
    minValue?.let {
        if (int < minValue) {
            int = minValue
        }
    }
    maxValue?.let {
        if (int > maxValue) {
            int = maxValue
        }
    }
    return int
}

/*
    input from 0 to 1
 */
fun Int.withAlpha(alpha: Float): Int {

    // Rejects alpha outside 0 to 1 inclusive.
    if (alpha < 0 || alpha > 1) {
        throw Exception("Alpha not in range from 0 to 1")
    }
    // 0.5 maps to 127, since 127.5 is truncated.
    val alphaValue = (255 * alpha).toInt()

    return ColorUtils.setAlphaComponent(this, alphaValue)
}
