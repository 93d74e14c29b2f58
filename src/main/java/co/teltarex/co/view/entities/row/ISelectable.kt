/*
 * Contract for rows with a checkbox; the default setSelectable only sets the checked state and
 * ignores onClick.
 */
package co.teltarex.co.view.entities.row

import android.widget.CheckBox

interface ISelectable {

    val checkBox: CheckBox

    fun setSelectable(isSelected: Boolean, onClick: () -> Unit) {
        checkBox.isChecked = isSelected
    }
}
