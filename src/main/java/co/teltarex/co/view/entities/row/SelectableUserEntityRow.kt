/*
 * A user row whose selection checkbox is chbEntity and whose whole-row click also invokes the
 * selection callback, after the default ISelectable setup runs.
 */
package co.teltarex.co.view.entities.row

import android.view.View
import android.widget.CheckBox
import co.teltarex.co.R

class SelectableUserEntityRow(view: View) : UserEntityRow(view), ISelectable {

    override fun setSelectable(isSelected: Boolean, onClick: () -> Unit) {
        super<ISelectable>.setSelectable(isSelected, onClick)
        setClickable {
            onClick()
        }
    }

    override val checkBox: CheckBox = view.findViewById(R.id.chbEntity)
}
