/*
 * Payload plus status code; success means the code is exactly 1.
 */
package co.teltarex.co.net

class Result<T>(var data: T, var code: Int) {
    val success: Boolean
        get() = code == 1
}
