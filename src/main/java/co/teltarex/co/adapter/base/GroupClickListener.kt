/*
 * Turns a Group callback into a click listener that passes its fixed Group, whatever view was
 * clicked.
 */
package co.teltarex.co.adapter.base

import android.view.View
import co.teltarex.co.model.Group

internal class GroupClickListener(private val onClick: (Group) -> Unit, private val group: Group) :
    View.OnClickListener {
    override fun onClick(view: View?) {
        onClick.invoke(group)
    }
}
