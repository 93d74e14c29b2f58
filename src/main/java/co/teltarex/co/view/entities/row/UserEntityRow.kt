/*
 * Binds a User, or loose name, description, image and follow values, into the shared entity row
 * views, and shows a following tag only for followed users. The richer overloads delegate to the
 * base set, then adjust the menu button and the tag.
 */
package co.teltarex.co.view.entities.row

import android.view.View
import co.teltarex.co.R
import co.teltarex.co.extension.colorFromAttrId
import co.teltarex.co.extension.setImageUrl
import co.teltarex.co.extension.stringFromResId
import co.teltarex.co.extension.visibleOrGone
import co.teltarex.co.model.User

open class UserEntityRow(view: View) : EntityRow<User>(view) {

    override fun set(model: User, borderResId: Int?) {
        circleImage.setImageUrl(model.pictureUrl)
        name.text = model.name
        description.apply {
            // Falls back to the location's name when locationName is null or empty; for example,
            // locationName "" with a location named "Centre" shows "Centre".
            text = if (model.locationName.isNullOrEmpty()) {
                model.location?.name
            } else {
                model.locationName
            }
            requestLayout()
        }

        setFollowing(model.isFollowed)
    }

    fun set(
        model: User,
        borderResId: Int?,
        isTagEnabled: Boolean = true,
        onMenuClick: (() -> Unit)? = null
    ) {
        set(model, borderResId)
        // The menu shows only when a callback is given; with isTagEnabled false the tag is hidden
        // even for followed users.
        menu.visibleOrGone(onMenuClick != null)
        menu.setOnClickListener {
            onMenuClick?.invoke()
        }
        if (!isTagEnabled) {
            tagContainer.visibleOrGone(false)
        }
    }

    fun set(
        name: String,
        description: String,
        imageUrl: String,
        isFollowed: Boolean,
        onMenuClick: (() -> Unit)? = null
    ) {
        circleImage.setImageUrl(imageUrl)
        this.name.text = name
        this.description.text = description
        // Menu visibility is left as it was, so a click with no callback does nothing.
        menu.setOnClickListener {
            onMenuClick?.invoke()
        }

        setFollowing(isFollowed)
    }

    private fun setFollowing(isFollowed: Boolean) {
        tagContainer.visibleOrGone(isFollowed)
        if (isFollowed) {
            tag.setTextColor(R.attr.colorOnPositive.colorFromAttrId())
            tag.setBackgroundColor(R.attr.colorPositive.colorFromAttrId())
            tag.text = R.string.tag_user_following.stringFromResId()
        }
    }
}
