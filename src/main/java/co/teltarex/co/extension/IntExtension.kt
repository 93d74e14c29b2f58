/*
 * Turns integer resource ids, attribute ids and raw numbers into strings, colors, dimensions,
 * drawables, fonts and enum constants, reading from App.instance and, for colors and attributes,
 * from App.currentActivity. Theme-sensitive lookups first try the current activity when it is a
 * BaseActivity, so its theme applies, and fall back to the application context. The @JvmName
 * top-level functions forward to the extension forms.
 */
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
 * Ids below 1 return an empty string instead of calling getString, so 0 or a negative id never
 * throws Resources.NotFoundException; the format and quantity variants keep the same guard.
 */
fun Int.stringFromResId(): String = if (this < 1) "" else App.instance.applicationContext.getString(this)

fun Int.stringFromResId(vararg formats: Any?): String = if (this < 1) "" else App.instance.applicationContext.getString(this, *formats)

fun Int.stringQuantityFromResId(quantity: Int, vararg formats: Any?): String = if (this < 1) "" else App.instance.applicationContext.resources.getQuantityString(this, quantity, *formats)

/**
 * Plain-function forms of the resource helpers, as most callers write them.
 */
@JvmName("stringFromRes")
fun stringFromResId(res: Int, vararg formats: Any?): String = if (formats.isEmpty()) res.stringFromResId() else res.stringFromResId(*formats)

/**
 * Forwards to the extension, so the same id check applies.
 */
@JvmName("stringQuantityFromRes")
fun stringQuantityFromResId(res: Int, quantity: Int, vararg formats: Any?): String = res.stringQuantityFromResId(quantity, *formats)

@JvmName("colorFromAttr")
fun colorFromAttrId(attr: Int): Int = attr.colorFromAttrId()

@JvmName("dimensionInPxFromRes")
fun dimensionInPxFromResId(res: Int): Int = res.dimensionInPxFromResId()

@JvmName("dimensionFloatFromRes")
fun dimensionFloatFromResId(res: Int): Float = res.dimensionFloatFromResId()

@JvmName("resourceIdFromAttr")
fun resourceIdFromAttrId(attr: Int): Int = attr.resourceIdFromAttrId()

/**
 * The current activity is read on every call; if it is gone or is not a BaseActivity, the
 * application context resolves the color instead.
 */
fun Int.colorFromResourceId(): Int =
    (App.currentActivity.get() as? BaseActivity<*, *>)?.let {
        ContextCompat.getColor(it, this)
    } ?: ContextCompat.getColor(App.instance.applicationContext, this)


fun Int.colorStateListFromResourceId(): ColorStateList =
    (App.currentActivity.get() as? BaseActivity<*, *>)?.let {
        // The !! makes a null result throw rather than return null.
        ContextCompat.getColorStateList(it, this)!!
    } ?: ContextCompat.getColorStateList(App.instance.applicationContext, this)!!

/**
 * With resolveRefs true, an attribute that points at a color resource is followed through to the
 * final color value in data.
 */
fun Int.colorFromAttrId(): Int {
    val typedValue = TypedValue()
    val theme = (App.currentActivity.get() as? BaseActivity<*, *>)?.let {
        it.theme
    } ?: App.instance.applicationContext.theme
    theme.resolveAttribute(this, typedValue, true)
    return typedValue.data
}

/**
 * getDimensionPixelSize rounds the dimension to whole pixels.
 */
fun Int.dimensionInPxFromResId(): Int = App.instance.applicationContext.resources.getDimensionPixelSize(this)

/**
 * typedValue.float reads data as a float, so the id should name a float-valued resource.
 */
fun Int.dimensionFloatFromResId(): Float {
    val typedValue = TypedValue()
    App.instance.applicationContext.resources.getValue(this, typedValue, true)
    return typedValue.float
}

fun Int.drawableFromResId(): Drawable = ContextCompat.getDrawable(App.instance.applicationContext, this)!!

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
 * Divides pixels by the system density and truncates, converting px to dp: at density 2.75, 100.px
 * gives 36.
 */
val Int.px: Int
    get() {
        val density = Resources.getSystem().displayMetrics.density
        return (this / density).toInt()
    }


/**
 * Multiplies dp by the system density and truncates: at density 2.75, 16.dp gives 44.
 */
val Int.dp
    get() : Int {
        val density = Resources.getSystem().displayMetrics.density
        return (this * density).toInt()
    }


@JvmName("getDpOfInt")
fun Int.getDp(): Int = dp

@JvmName("dpOf")
fun getDp(dp: Int): Int = dp.dp

/**
 * The receiver is the ordinal; the call throws when it is negative or past the last constant.
 */
fun <T : Enum<*>> Int.toEnum(klass: KClass<T>): T = toEnum(klass, this)

/**
 * The constant at that ordinal; an ordinal out of range throws.
 */
fun <T : Enum<*>> toEnum(klass: KClass<T>, ordinal: Int): T = klass.java.enumConstants[ordinal]

@JvmName("toEnumOf")
fun <T : Enum<*>> toEnum(ordinal: Int, klass: KClass<T>): T = ordinal.toEnum(klass)

/**
 * Clamps to the bounds, and a null bound is not checked: 15.inRange(0, 10) gives 10, -3.inRange(0,
 * null) gives 0. The max check runs last, so when min exceeds max a value below min ends at max.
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

    // Any value outside 0 to 1 is rejected before scaling.
    if (alpha < 0 || alpha > 1) {
        throw Exception("Alpha not in range from 0 to 1")
    }
    // Truncates: alpha 0.5 gives 127, alpha 1 gives 255.
    val alphaValue = (255 * alpha).toInt()

    // Only the alpha byte of the color is replaced; the RGB channels are kept.
    return ColorUtils.setAlphaComponent(this, alphaValue)
}
