/*
 * Offsets each item except the first by spacing dp on its left, so neither end of the list is
 * padded.
 */
package co.teltarex.co.adapter.decorators

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import co.teltarex.co.extension.dp

/**
 * Spacing (dp) between the items of a horizontal list.
 */
class HorizontalSpacingDecorator(private val spacing: Int = 8) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // A view with no adapter position (-1) gets no offset either.
        if (parent.getChildAdapterPosition(view) > 0) outRect.left = spacing.dp
    }
}
