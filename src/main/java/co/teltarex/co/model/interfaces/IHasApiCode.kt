/*
 * Requires a read-only Int apiCode on implementing types.
 */
package co.teltarex.co.model.interfaces

interface IHasApiCode {

    val apiCode: Int
}
