/*
 * Adds RecyclerView helpers that remove every item decoration and add a divider drawn from a
 * drawable resource, which is skipped when that drawable cannot be loaded.
 */
package co.teltarex.co.extension

import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import co.teltarex.co.view.DividerItemDecorator

fun RecyclerView.removeItemDecorator() {
    // Always removes index 0, because the remaining decorations shift down after each removal.
    while (itemDecorationCount > 0) {
        removeItemDecorationAt(0)
    }
}

fun RecyclerView.setDivider(@DrawableRes drawableRes: Int) {
    ContextCompat.getDrawable(context, drawableRes)?.let {
        addItemDecoration(DividerItemDecorator(it))
    }
}
