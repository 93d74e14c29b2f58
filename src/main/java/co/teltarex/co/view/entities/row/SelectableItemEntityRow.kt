/*
 * An item row with a checkbox, plus a set overload that binds the item without a border and then
 * replaces the price text with the given description.
 */
package co.teltarex.co.view.entities.row

import android.view.View
import android.widget.CheckBox

import co.teltarex.co.R
import co.teltarex.co.model.Item

class SelectableItemEntityRow(view: View) : ItemEntityRow(view), ISelectable {

    override val checkBox = view.findViewById<CheckBox>(R.id.chbEntity)

    fun set(model: Item, description: String) {
        set(model, null)
        this.description.text = description
    }

    /**
     * The checked state is set directly, and the whole row, not the checkbox, calls onClick.
     */
    override fun setSelectable(isSelected: Boolean, onClick: () -> Unit) {
        checkBox.isChecked = isSelected
        setClickable(onClick)
    }
}
