// Stand-in for the khronos date library (not served by the registry): only the members this app calls.
package khronos

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/** An amount of one Calendar field, e.g. 30 of Calendar.MINUTE. */
data class Duration(val unit: Int, val value: Int) {
    val ago: Date
        get() = Date() + Duration(unit, -value)
}

val Int.minutes: Duration
    get() = Duration(Calendar.MINUTE, this)

val Int.days: Duration
    get() = Duration(Calendar.DATE, this)

operator fun Date.plus(duration: Duration): Date =
    Calendar.getInstance().apply { time = this@plus; add(duration.unit, duration.value) }.time

val Date.beginningOfDay: Date
    get() = atTimeOfDay(0, 0, 0, 0)

val Date.endOfDay: Date
    get() = atTimeOfDay(23, 59, 59, 999)

private fun Date.atTimeOfDay(hour: Int, minute: Int, second: Int, millisecond: Int): Date =
    Calendar.getInstance().apply {
        time = this@atTimeOfDay
        set(Calendar.HOUR_OF_DAY, hour)
        set(Calendar.MINUTE, minute)
        set(Calendar.SECOND, second)
        set(Calendar.MILLISECOND, millisecond)
    }.time

object Dates {
    val today: Date
        get() = Date()
    val yesterday: Date
        get() = 1.days.ago
}

fun Date.toString(format: String): String = SimpleDateFormat(format, Locale.getDefault()).format(this)

fun String.toDate(format: String): Date = SimpleDateFormat(format, Locale.getDefault()).parse(this)
