package co.teltarex.co.adapter.decorators

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import co.teltarex.co.extension.dp

/**
 * Spacing (dp) between the rows of a vertical list, and margins (dp) at its sides.
 */
class VerticalSpacingDecorator(private val spacing: Int = 8, private val sideMargin: Int = 0) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        if (parent.getChildAdapterPosition(view) > 0) outRect.top = spacing.dp
        outRect.left = sideMargin.dp
        outRect.right = sideMargin.dp
    }
}
