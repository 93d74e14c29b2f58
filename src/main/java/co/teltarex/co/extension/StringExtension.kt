/*
 * Small String helpers for nickname prefixing, UTC date parsing with a fallback, camel-case
 * splitting, character removal, enum lookup by name and sort-code formatting.
 */
package co.teltarex.co.extension

import android.util.Log

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

import kotlin.reflect.KClass

fun String?.nicknamed(showPrefixWhenEmpty: Boolean = false): String = when {
    this.isNullOrEmpty() && showPrefixWhenEmpty -> "@"
    this.isNullOrEmpty() -> ""
    else -> "@$this"
}

/**
 * Parses the text as UTC; on any failure it logs and returns the current time instead of throwing.
 */
fun String.parseDate(): Date = try {
    SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).apply {
        timeZone = TimeZone.getTimeZone("UTC")
    }.parse(this)
} catch (e: Exception) {
    Log.e(this::class.simpleName, e.toString())
    Date()
}

@JvmName("parseDateOf")
fun parseDate(date: String): Date = date.parseDate()

/**
 * Inserts a space at boundaries between capitals and a capitalized word, before capitals and after
 * letters; "HTTPServer2Go" becomes "HTTP Server 2 Go".
 */
fun String?.splitCamelCase(): String {
    return this?.replace(
        Regex(
            String.format(
                "%s|%s|%s",
                "(?<=[A-Z])(?=[A-Z][a-z])",
                "(?<=[^A-Z])(?=[A-Z])",
                "(?<=[A-Za-z])(?=[^A-Za-z])"
            )
        ), " "
    ) ?: ""
}

/**
 * Example: "abc" with index 1 gives "ac"; with index equal to length the string is returned
 * unchanged.
 */
fun String.deleteCharAtIndex(index: Int): String = substring(0, index) + if (index == length) "" else substring(index + 1)

fun <T : Enum<*>> String.toEnum(klass: KClass<T>): T? = toEnum(klass, this)

inline fun <reified T : Enum<*>> String.toEnum(): T? = toEnum(T::class)

/**
 * The constant with exactly that name, or null.
 */
fun <T : Enum<*>> toEnum(klass: KClass<T>, name: String): T? = klass.java.enumConstants.firstOrNull { it.name == name }

fun String.indexOfLowerCaseMatch(substring: String) = toLowerCase().indexOf(substring)

/**
 * Only exactly six characters are reformatted: "123456" becomes "12-34-56", and other lengths are
 * returned unchanged.
 */
fun String.formatSortCode() = StringBuilder(this).takeIf { it.length == 6 }?.apply { insert(2, "-").insert(5, "-") }?.toString() ?: this
