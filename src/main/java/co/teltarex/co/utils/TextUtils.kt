/*
 * Builds styled Spannable text, mostly prices, by applying color, font, size and click styling to
 * a chosen substring. The price overloads format a price through ItemUtils, can insert it into a
 * string resource, and style only the price part with ItemUtils.getPriceColor. The other overloads
 * convert their input step by step until they reach the Spannable-based spannable, which runs the
 * four extension calls in a fixed order.
 */
package co.teltarex.co.utils

import android.text.Spannable
import android.text.SpannableString
import androidx.annotation.ColorInt
import androidx.annotation.FontRes
import co.teltarex.co.extension.setColor
import co.teltarex.co.extension.setFontResId
import co.teltarex.co.extension.setFontSize
import co.teltarex.co.extension.setOnClick
import co.teltarex.co.extension.stringFromResId
import co.teltarex.co.model.Item

object TextUtils {

    /**
     * Takes isFree from the item. It passes true as formatPrice's third argument, where the Double
     * overload passes false.
     */
    fun spannablePrice(item: Item, stringRequiringPriceResId: Int? = null): Spannable {
        val price = ItemUtils.formatPrice(item.price, item.isFree, true, true)
        var string = price
        if (stringRequiringPriceResId != null) {
            // The formatted price is the format argument for the resource. If the lookup returns
            // null, the bare price is used instead.
            string = stringFromResId(stringRequiringPriceResId, string) ?: price
        }
        // price is passed as the substring, so when a resource string wraps it, only the price
        // part gets the price color.
        return spannable(string, price, ItemUtils.getPriceColor(item.isFree))
    }

    fun spannablePrice(price: Double, stringRequiringPriceResId: Int? = null, supportFree: Boolean = true, showCurrencySymbol: Boolean = true): Spannable {
        // Exact comparison: spannablePrice(0.0) is treated as free. spannablePrice(0.0,
        // supportFree = false) gets the normal price formatting and color.
        val isFree = supportFree && price == .0
        val formattedPrice = ItemUtils.formatPrice(price, isFree, false, showCurrencySymbol)
        var string = formattedPrice
        if (stringRequiringPriceResId != null) {
            string = stringFromResId(stringRequiringPriceResId, string) ?: formattedPrice
        }
        return spannable(string, formattedPrice, ItemUtils.getPriceColor(isFree))
    }

    fun spannable(
        string: String,
        @ColorInt
        color: Int? = null,
        fontResId: Int? = null,
        fontSize: Int? = null,
        onClick: (()->Unit)? = null): Spannable {
        // Passes the whole string as its own substring, so the styling covers all of the text.
        return spannable(string, string, color, fontResId, fontSize, onClick)
    }

    fun spannable(
        string: String,
        substring: String,
        @ColorInt
        color: Int? = null,
        fontResId: Int? = null,
        fontSize: Int? = null,
        onClick: (()->Unit)? = null): Spannable {
        // Wraps the plain string in a SpannableString so the extension calls have spans to work
        // on.
        return spannable(SpannableString(string), substring, color, fontResId, fontSize, onClick)
    }

    fun spannable(
        spannable: Spannable,
        substring: String,
        @ColorInt
        color: Int? = null,
        @FontRes
        fontResId: Int? = null,
        fontSize: Int? = null,
        onClick: (()->Unit)? = null): Spannable {
        // Each extension's return value is reassigned, so each step works on the previous step's
        // result. Null style arguments are passed on unchanged for the extensions to handle.
        var mutableSpannable = spannable
        mutableSpannable = mutableSpannable.setColor(substring, color)
        mutableSpannable = mutableSpannable.setFontResId(substring, fontResId)
        mutableSpannable = mutableSpannable.setFontSize(substring, fontSize)
        mutableSpannable = mutableSpannable.setOnClick(substring, onClick)
        return mutableSpannable
    }
}
