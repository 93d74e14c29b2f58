/*
 * Returns the element whose selector value lies closest to ofValue's, or null when the iterable is
 * empty.
 */
@file:JvmName("CameraFragmentKt")

package co.teltarex.co.fragment.camera

fun <T> Iterable<T>.nearestBy(ofValue: T, selector: (T) -> Int): T? {
    val iterator = iterator()
    if (!iterator.hasNext()) return null

    val intValue: Int = selector(ofValue)
    var candidate: T = iterator.next()
    var candidateMinDiff = Math.abs(selector(candidate) - intValue)
    while (iterator.hasNext()) {
        val cur = iterator.next()
        val curMinDiff = Math.abs(selector(cur) - intValue)
        // A strict comparison keeps the earliest element on ties.
        if (curMinDiff < candidateMinDiff) {
            candidateMinDiff = curMinDiff
            candidate = cur
        }
    }
    return candidate
}
