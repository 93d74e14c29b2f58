/*
 * Formats dates as relative labels or fixed patterns, and shifts a date by reformatting it in UTC.
 * Plain-function wrappers give each extension a named top-level form.
 */
package co.teltarex.co.extension

import co.teltarex.co.R
import khronos.*
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

fun Date.formattedDate(): String {
    return when {
        // Branches are tried in order, so a time from today never reaches the weekday branch; the
        // day bounds are exclusive.
        this.after(Dates.today.beginningOfDay) && this.before(Dates.today.endOfDay) -> stringFromResId(R.string.date_today)
        this.after(Dates.yesterday.beginningOfDay) && this.before(Dates.yesterday.endOfDay) -> stringFromResId(R.string.date_yesterday)
        this.after(7.days.ago) -> stringFromResId(R.string.date_last, toString("EEEE"))
        // Whole days elapsed, truncated: 86400000 ms is one day, so 10.5 days shows as 10.
        this.after(30.days.ago) -> stringFromResId(R.string.date_days_ago, (Date().time - this.time) / 86400000)
        else -> stringFromResId(R.string.date_days_ago, "30+")
    }
}

fun Date.formattedDateFull(): String {
    return this.toString("dd/MM/yyyy")
}

@JvmName("formattedDateFullOf")
fun formattedDateFull(date: Date): String = date.formattedDateFull()

@JvmName("formattedStringOf")
fun formattedString(date: Date): String = date.formattedString()

@JvmName("serverTimeOf")
fun serverTime(date: Date): Date = date.serverTime()

fun Date.formattedString(): String {
    return this.toString("yyyy-MM-dd HH:mm:ss")
}

fun Date.serverTime(): Date {
    val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
    format.timeZone = TimeZone.getTimeZone("UTC")
    // The UTC wall-clock text is parsed back by the khronos toDate, so the result's instant is
    // offset from this one by the gap between UTC and the zone that parse uses.
    val time = format.format(this)
    return time.toDate("yyyy-MM-dd HH:mm:ss")
}
