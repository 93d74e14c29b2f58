package co.teltarex.co.adapter

import android.content.Context
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import co.teltarex.co.R
import co.teltarex.co.extension.colorFromAttrId
import co.teltarex.co.model.NamedFun

/**
 * Logic for:
 *  - Displaying the adapter custom list item row
 *  - Setting `destructive` text in the negative color, and other items in the secondary color
 *  - Setting a custom header row
 */
class ListMenuAdapter(context: Context, private val options: List<NamedFun>, private val hasHeader: Boolean = false) :
    ArrayAdapter<String>(context, R.layout.row_list_menu, R.id.text, options.map { it.name }) {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // super fills R.id.text with the name at this position from the list given to
        // ArrayAdapter.
        val v = super.getView(position, convertView, parent)
        val t = v.findViewById<TextView>(R.id.text)

        val isHeaderRow = hasHeader && position == 0
        // With a header, row 0 has no option and position 1 maps to options[0].
        val option = if (isHeaderRow) null else options[if (hasHeader) position - 1 else position]

        val colorId =
            if (isHeaderRow) R.attr.textColorSecondary
            else if (option?.destructive == true) R.attr.colorNegative
            else R.attr.colorSecondary

        t.setTextColor(colorId.colorFromAttrId())
        // Header text is 13sp, smaller than the 18sp option rows.
        t.setTextSize(TypedValue.COMPLEX_UNIT_SP, if (isHeaderRow) 13f else 18f)

        return v
    }
}
