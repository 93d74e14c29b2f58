/*
 * Shows a group on the shared card with its thumbnail, member text and name, and hides the right
 * description and the favourite icon.
 */
package co.teltarex.co.view.entities.box

import android.view.View
import co.teltarex.co.R
import co.teltarex.co.extension.setImageUrl
import co.teltarex.co.extension.stringFromResId
import co.teltarex.co.extension.visibleOrGone
import co.teltarex.co.model.Group

class GroupEntityBox(view: View) : EntityBox<Group>(view) {

    override fun set(model: Group) {
        // Image
        image.setImageUrl(model.thumbnailUrl)

        // Middle
        leftDescription.text = model.membersText
        // For private groups, the plain member text is replaced by the private-tag template
        // wrapped around it, so the line above only stays for public groups.
        if (!model.public) {
            leftDescription.text = R.string.entity_box_private_tag.stringFromResId(model.membersText)
        }
        rightDescription.visibleOrGone(false)

        // Bottom
        favoriteButton.visibleOrGone(false)
        name.text = model.name
    }
}
