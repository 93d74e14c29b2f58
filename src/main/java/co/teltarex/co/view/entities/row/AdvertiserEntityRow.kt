/*
 * Binds an Advertiser: its logo goes in the circle image, its name in the title, the whole
 * description block is hidden, and borderResId is ignored.
 */
package co.teltarex.co.view.entities.row

import android.view.View

import co.teltarex.co.extension.setImageUrl
import co.teltarex.co.extension.visibleOrGone
import co.teltarex.co.model.Advertiser

open class AdvertiserEntityRow(view: View) : EntityRow<Advertiser>(view) {

    override fun set(
        model: Advertiser,
        borderResId: Int?
    ) {
        circleImage.setImageUrl(model.logoUrl)
        name.text = model.name
        vDescription.visibleOrGone(false)
    }
}
