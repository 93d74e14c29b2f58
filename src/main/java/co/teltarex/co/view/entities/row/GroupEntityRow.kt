/*
 * Binds a Group: its name, a thumbnail in the circle image, and a description that defaults to
 * membersText but can be supplied through the two-argument set; borderResId is ignored.
 */
package co.teltarex.co.view.entities.row

import android.view.View

import co.teltarex.co.extension.setImageUrl
import co.teltarex.co.model.Group

open class GroupEntityRow(view: View) : EntityRow<Group>(view) {

    override fun set(model: Group, borderResId: Int?) {
        set(model, model.membersText)
    }

    fun set(model: Group, description: String) {
        name.text = model.name
        this.description.text = description
        circleImage.setImageUrl(model.thumbnailUrl)
    }
}
