/*
 * Lists an offer's items in a bottom dialog. One row per item is stacked in a vertical layout
 * placed inside vContent, and tapping a row closes the dialog and hands that item's id to the
 * caller.
 */
package co.teltarex.co.view.dialogs

import android.content.Context
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.LinearLayout
import co.teltarex.co.R
import co.teltarex.co.extension.dp
import co.teltarex.co.extension.setBottomPadding
import co.teltarex.co.extension.stringFromResId
import co.teltarex.co.model.Item
import co.teltarex.co.view.entities.row.ItemEntityRow

fun Dialogs.itemsInOffer(
    items: List<Item>,
    context: Context,
    onItem: (itemId: String) -> Unit
) {
    // setup receives the dialog as d and its view as v, and fills v's content frame.
    showBottom(
        context = context,
        header = R.string.trading_item_in_offer.stringFromResId(),
        setup = { d, v ->
            val layout = LinearLayout(context)
            layout.orientation = LinearLayout.VERTICAL
            layout.setBottomPadding(16.dp)
            items.forEach { item ->
                val itemView = LayoutInflater.from(context).inflate(R.layout.view_entity, null, false)
                // itemView was inflated with no parent, so its root layout_* attributes are dropped and
                // addView gives it LinearLayout defaults.
                val row = ItemEntityRow(itemView)
                // Each row view is added to the layout before its data is bound.
                layout.addView(itemView)
                row.set(item)
                // The dialog is dismissed before onItem runs. With an empty list, only a padded
                // empty layout is added.
                row.setClickable {
                    d.dismiss()
                    onItem(item.id)
                }
            }
            v.findViewById<FrameLayout>(R.id.vContent).addView(layout)
        }
    )
}
