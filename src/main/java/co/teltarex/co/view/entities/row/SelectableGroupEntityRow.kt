/*
 * A group row with a checkbox: setSelectable sets the checked state through the interface default
 * and then makes the whole row call onClick.
 */
package co.teltarex.co.view.entities.row

import android.view.View
import android.widget.CheckBox

import co.teltarex.co.R

class SelectableGroupEntityRow(view: View) : GroupEntityRow(view), ISelectable {

    override val checkBox = view.findViewById<CheckBox>(R.id.chbEntity)

    override fun setSelectable(isSelected: Boolean, onClick: () -> Unit) {
        // The interface default must be named with super<ISelectable> because this method
        // overrides it.
        super<ISelectable>.setSelectable(isSelected, onClick)
        setClickable { onClick() }
    }
}
