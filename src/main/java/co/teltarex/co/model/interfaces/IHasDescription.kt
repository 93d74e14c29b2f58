/*
 * Requires a read-only description String on implementing types.
 */
package co.teltarex.co.model.interfaces

interface IHasDescription {

    val description: String
}
