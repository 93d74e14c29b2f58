/*
 * Limits an edit field to a decimal number with a set count of digits before and after a point or
 * comma, by testing the whole text an edit would produce.
 */
package co.teltarex.co.view

import android.text.InputFilter
import android.text.Spanned

class DecimalDigitsInputFilter(private val digitsBeforeDecimalPoint: Int, private val digitsAfterDecimalPoint: Int) : InputFilter {

    override fun filter(
        source: CharSequence, start: Int, end: Int,
        dest: Spanned, dstart: Int, dend: Int
    ): CharSequence? {
        val builder = StringBuilder(dest)
        builder.replace(dstart, dend, source.subSequence(start, end).toString())
        // With limits 3 and 2, 120,5 and 0.25 pass, while 0123 and 1.234 fail; empty text passes.
        val pattern = ("^\$|(([0]{1})|(([1-9]{1})([0-9]{0,${digitsBeforeDecimalPoint - 1}})?))" + "([.,][0-9]{0,$digitsAfterDecimalPoint})?").toRegex()

        return if (!builder.toString().matches(pattern)) {
            // A rejected deletion returns the removed span, which keeps it; a rejected insertion
            // returns empty text; null accepts the edit.
            if (source.isEmpty())
                dest.subSequence(dstart, dend)
            else ""
        } else
            null
    }

}
