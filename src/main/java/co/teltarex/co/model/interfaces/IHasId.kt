/*
 * Requires a read-only String id on implementing types.
 */
package co.teltarex.co.model.interfaces

interface IHasId {

    val id: String
}
