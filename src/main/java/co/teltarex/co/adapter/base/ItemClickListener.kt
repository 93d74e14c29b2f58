/*
 * A click listener that hands its fixed Item to the callback, ignoring which view was clicked.
 */
package co.teltarex.co.adapter.base

import android.view.View
import co.teltarex.co.model.Item

internal class ItemClickListener(private val onClick: (Item) -> Unit, private val item: Item) :
    View.OnClickListener {
    override fun onClick(view: View?) {
        onClick.invoke(item)
    }
}
