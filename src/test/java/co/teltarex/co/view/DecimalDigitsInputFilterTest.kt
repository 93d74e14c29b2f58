/*
 * Checks DecimalDigitsInputFilter(3, 2) by appending to text that carries only that filter. The
 * starting text is set before the filter, so only the appended part is filtered.
 */
package co.teltarex.co.view

import android.app.Application
import android.text.SpannableStringBuilder
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DecimalDigitsInputFilterTest {

    private fun typed(before: String, insert: String): String {
        val text = SpannableStringBuilder(before)
        text.filters = arrayOf(DecimalDigitsInputFilter(3, 2))
        text.append(insert)
        return text.toString()
    }

    @Test
    fun priceKeepsThreeDigitsBeforeAndTwoAfterTheSeparator() {
        // Both ',' and '.' act as the separator; a fourth whole digit or a third decimal is
        // refused, and so is any digit after a lone "0".
        assertEquals("120,5", typed("120", ",5"))
        assertEquals("999.99", typed("999.9", "9"))
        assertEquals("999", typed("999", "1"))
        assertEquals("1.25", typed("1.25", "0"))
        assertEquals("0", typed("0", "1"))
    }
}
