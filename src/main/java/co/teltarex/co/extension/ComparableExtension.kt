/*
 * Clamps a comparable number to a lower or upper bound, or renders it capped with a plus sign.
 */
package co.teltarex.co.extension

fun <T : Number> T.toMin(
    minValue: T
) where T : Comparable<T> = when {
    this < minValue -> minValue
    else -> this
}

fun <T : Number> T.toMax(
    maxValue: T
) where T : Comparable<T> = when {
    this > maxValue -> maxValue
    else -> this
}

fun <T : Number> T.toMaxString(
    maxValue: T
): String where T : Comparable<T> = when {
    // For example, 120.toMaxString(99) gives "99+", while a value equal to the bound prints as is.
    this > maxValue -> "$maxValue+"
    else -> this.toString()
}

@JvmName("toMaxStringOf")
fun <T : Number> toMaxString(value: T, maxValue: T): String where T : Comparable<T> = value.toMaxString(maxValue)
