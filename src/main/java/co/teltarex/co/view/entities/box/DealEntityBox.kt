/*
 * Fills the shared card layout with a deal's image, its expiry line and its name, and hides the
 * favourite icon.
 */
package co.teltarex.co.view.entities.box

import android.view.View
import co.teltarex.co.R
import co.teltarex.co.extension.formattedDateFull
import co.teltarex.co.extension.parseDate
import co.teltarex.co.extension.setImageUrl
import co.teltarex.co.extension.stringFromResId
import co.teltarex.co.extension.visibleOrGone
import co.teltarex.co.model.Deal

class DealEntityBox(view: View) : EntityBox<Deal>(view) {

    /**
     * When endDate or its parsed value is null, the expiry template still gets filled, with an
     * empty string instead of a date.
     */
    override fun set(model: Deal) {
        // Image
        image.setImageUrl(model.imageUrl)

        // Middle
        leftDescription.text = R.string.date_expires_short.stringFromResId(model.endDate?.parseDate()?.formattedDateFull() ?: "")

        // Bottom
        name.text = model.name
        favoriteButton.visibleOrGone(false)
    }
}
