/*
 * Stores enums by name, and optional non-negative ints with -1 meaning absent.
 */
package co.teltarex.co.extension

import android.os.BaseBundle

fun <T : Enum<T>> BaseBundle.putEnum(key: String, value: T?) {
    putString(key, value?.name)
}

inline fun <reified T : Enum<T>> BaseBundle.getEnum(key: String): T? {
    return getString(key)?.let { it.toEnum(T::class) }
}

fun BaseBundle.putPositiveInt(key: String, value: Int?) {
    putInt(key, value ?: -1)
}

/**
 * Any negative stored value, not just the -1 sentinel, reads back as null; zero is kept.
 */
fun BaseBundle.getPositiveInt(key: String): Int? {
    return getInt(key, -1).takeIf { it >= 0 }
}
