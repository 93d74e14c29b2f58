/*
 * Requires a mutable isDefault flag on implementing models.
 */
package co.teltarex.co.model.interfaces

interface IDefault {

    var isDefault: Boolean
}
