/*
 * Exposes one compile-time string constant, a key prefix, through a companion object.
 */
package co.teltarex.co.constant

class StringConstant {

    companion object {
        const val FILE_CACHE_KEY_PREFIX = "user_photo_"
    }
}
