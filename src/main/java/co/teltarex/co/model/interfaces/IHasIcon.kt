/*
 * Requires a read-only Int iconResourceId on implementing types.
 */
package co.teltarex.co.model.interfaces

interface IHasIcon {
    val iconResourceId: Int
}
