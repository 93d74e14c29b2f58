/*
 * A row is enabled when it is selected, or whenever disableUnselected is false.
 */
package co.teltarex.co.model.interfaces

interface IDisableNotSelected: ISelect {

    var disableUnselected: Boolean

    fun isEnabled(id: String) = isSelected(id) || disableUnselected.not()
}
