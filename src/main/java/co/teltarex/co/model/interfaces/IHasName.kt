/*
 * Requires a read-only String property, named, on implementing types.
 */
package co.teltarex.co.model.interfaces

interface IHasName {

    val named: String
}
