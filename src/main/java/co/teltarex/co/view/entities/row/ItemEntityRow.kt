/*
 * Binds an Item: the optional background, its name, price text built by TextUtils, a thumbnail in
 * the rounded image, and a sold overlay shown only when the item is sold.
 */
package co.teltarex.co.view.entities.row

import android.view.View

import co.teltarex.co.extension.setImageUrl
import co.teltarex.co.extension.visibleOrGone
import co.teltarex.co.model.Item
import co.teltarex.co.utils.TextUtils

open class ItemEntityRow(view: View) : EntityRow<Item>(view) {

    override fun set(model: Item, borderResId: Int?) {
        borderResId?.let(view::setBackgroundResource)
        name.text = model.name
        description.text = TextUtils.spannablePrice(model)
        roundedImage.setImageUrl(model.thumbnail1Url)
        soldOverlay.visibleOrGone(model.isSold)
        // Measures the description again after its styled text changes.
        description.requestLayout()
    }
}
