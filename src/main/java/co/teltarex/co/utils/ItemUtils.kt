/*
 * Turns a nullable price and a free flag into display text and picks the matching theme colour.
 * The Item overloads read price and isFree and pass them to the flag-based versions, and all price
 * text ends in the two-decimal formatter.
 */
package co.teltarex.co.utils

import co.teltarex.co.R
import co.teltarex.co.extension.colorFromAttrId
import co.teltarex.co.extension.stringFromResId
import co.teltarex.co.model.Item
import java.text.DecimalFormat

object ItemUtils {

    /**
     * Always gives exactly two decimals, so 5.5 becomes "5.50" and 3 becomes "3.00". Any comma is
     * swapped for a dot so that locales using a decimal comma still show "5.50".
     */
    private fun formatPriceDecimalPlaces(price: Double): String {
        val decimalFormat = DecimalFormat("0.##")
        decimalFormat.minimumFractionDigits = 2
        decimalFormat.maximumFractionDigits = 2
        return decimalFormat.format(price).replace(",", ".")
    }

    /**
     * A null price shows the negotiable text only when showNegotiable is on, with a "£ " prefix if
     * the symbol is on; otherwise it gives an empty string. A negative price puts the minus before
     * the symbol, so -3.0 gives "-£3.00".
     */
    fun formatPrice(price: Double?, showNegotiable: Boolean = true, showCurrencySymbol: Boolean = true): String {
        var priceString = stringFromResId(R.string.price_negotiable)

        if (price == null && showNegotiable && showCurrencySymbol)
            priceString = "£ ${(priceString)}"
        else if (price == null && showNegotiable && !showCurrencySymbol)
            priceString = priceString
        else if (price == null && !showNegotiable)
            priceString = ""
        else if (price == null)
            priceString = ""
        else if (showCurrencySymbol && price < 0) {
            priceString = "-£${formatPriceDecimalPlaces(Math.abs(price))}"
        } else if (showCurrencySymbol)
            priceString = "£${formatPriceDecimalPlaces(price)}"
        else
            priceString = formatPriceDecimalPlaces(price)

        return priceString
    }

    fun formatPrice(item: Item) : String {
        // The Boolean arguments select the overload that takes isFree, so a free item shows the
        // free text before any price formatting runs.
        return formatPrice(item.price, item.isFree, true, true)
    }

    /**
     * A free item wins over any price value, null included.
     */
    fun formatPrice(price: Double?, isFree: Boolean, showNegotiable: Boolean = true, showCurrencySymbol: Boolean = true): String {
        return if (isFree)
            stringFromResId(R.string.item_free)
        else
            formatPrice(price, showNegotiable, showCurrencySymbol)
    }

    fun getPriceColor(item: Item): Int {
        return getPriceColor(item.isFree)
    }
    /**
     * Resolves a theme attribute rather than a fixed colour, so the result follows the current
     * theme.
     */
    fun getPriceColor(isFree: Boolean): Int {
        return colorFromAttrId(
            if (isFree)
                R.attr.textColorPriceFree
            else
                R.attr.textColorPrice
        )
    }
}
