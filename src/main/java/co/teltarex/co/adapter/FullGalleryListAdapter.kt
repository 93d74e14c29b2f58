/*
 * Adds tap-to-select to the gallery grid, keeping picked images in selectedImages in the order
 * they were tapped and never letting the list grow past maxImages. With maxImages of 1, a tap on
 * another tile replaces the current pick. With more, taps toggle tiles and each selected tile
 * shows its 1-based pick number. Every change redraws the affected tiles through notifyItemChanged
 * and passes the live selectedImages list, not a copy, to the delegate. At the limit, a tap only
 * shows a toast.
 */
package co.teltarex.co.adapter

import android.widget.Toast
import co.teltarex.co.R
import co.teltarex.co.activity.base.BaseActivity
import co.teltarex.co.adapter.base.ModelAdapterViews.GalleryImageTile
import co.teltarex.co.extension.stringQuantityFromResId
import co.teltarex.co.extension.visibleOrGone

class FullGalleryListAdapter(activity: BaseActivity<*, *>,
                             private val maxImages: Int,
                             private val delegate: Delegate): GalleryListAdapter(activity) {

    interface Delegate {
        fun onSelectionChanged(selectedImages: List<ImageModel>)
    }

    /**
     * Its order is the pick order, and bound tiles read their number from it, so it is changed
     * only in the click listener below.
     */
    val selectedImages: MutableList<ImageModel> = mutableListOf()

    override fun setRowData(viewHolder: BaseViewHolder<out GalleryImageTile>, model: ImageModel, position: Int) {
        super.setRowData(viewHolder, model, position)

        // indexOf uses ImageModel's data-class equality over id, uri and rotation. The index is
        // the pick order, so the third image tapped gets 2 here and shows "3".
        val selectionIndex = selectedImages.indexOf(model)
        var selected = selectionIndex > -1

        viewHolder.views.ivOverlay.visibleOrGone(selected)

        // In single-pick mode only the overlay marks the choice and the number badge stays hidden.
        if (selected && maxImages > 1) {
            viewHolder.views.tvNumber.text = (selectionIndex+1).toString()
            viewHolder.views.tvNumber.visibleOrGone(true)
            viewHolder.views.circle.visibleOrGone(true)
        } else {
            viewHolder.views.tvNumber.visibleOrGone(false)
            viewHolder.views.circle.visibleOrGone(false)
        }

        // The listener keeps the position from this bind, so it stays correct only because every
        // change rebinds the tiles it touches.
        viewHolder.views.rootView.setOnClickListener {
            if (maxImages == 1) {
                if (selectedImages.size == 1) {
                    if (model == selectedImages.first()) {
                        selectedImages.clear()
                    } else {
                        // The old tile's index is looked up while the old pick is still in the
                        // list, so its overlay can be cleared after the swap.
                        val oldIndex = data.indexOf(selectedImages.first())
                        selectedImages.clear()
                        selectedImages.add(model)
                        notifyItemChanged(oldIndex)
                    }
                } else {
                    selectedImages.add(model)
                }
                notifyItemChanged(position)
                delegate.onSelectionChanged(selectedImages)
            } else {
                // After a removal, later picks move down by one: removing A from [A, B, C] makes B
                // show 1 and C show 2.
                if (selectedImages.contains(model)) {
                    selectedImages.remove(model)
                    notifyItemChanged(position)
                    // Remaining selections shift, so their numbers must be redrawn
                    selectedImages.map { data.indexOf(it) }.forEach { i -> notifyItemChanged(i) }
                    delegate.onSelectionChanged(selectedImages)
                } else if (selectedImages.size < maxImages) {
                    selectedImages.add(model)
                    notifyItemChanged(position)
                    delegate.onSelectionChanged(selectedImages)
                } else {
                    Toast.makeText(mContext, stringQuantityFromResId(R.plurals.gallery_over_limit, maxImages, maxImages), Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

}
