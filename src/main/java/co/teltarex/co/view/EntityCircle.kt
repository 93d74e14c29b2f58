/*
 * Binds a user's picture, name and location into a row view and wires its follow button and row
 * click. The follow state flips only when the caller runs the success callback handed to
 * onFollowClick, and setFollowing then restyles the button to match the new value.
 */
package co.teltarex.co.view

import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import co.teltarex.co.R
import co.teltarex.co.extension.setImageUrl
import co.teltarex.co.extension.stringFromResId
import co.teltarex.co.extension.style
import co.teltarex.co.model.User

object EntityCircle {

    fun setupUser(
            user: User,
            view: View,
            onFollowClick: (onSuccess: () -> Unit) -> Unit,
            onClick: (User) -> Unit) {

        val imageView = view.findViewById<ImageView>(R.id.ivEntityCircleImage)
        imageView.setImageUrl(user.pictureUrl)
        val primaryText = view.findViewById<TextView>(R.id.tvPrimary)
        primaryText.text = user.name
        val secondaryText = view.findViewById<TextView>(R.id.tvSecondary)
        // Falls back from locationName to location.name, then to an empty string, so the secondary
        // line is blank when neither is set.
        secondaryText.text = user.locationName ?: user.location.name ?: ""
        // Draws the initial follow state before the listener exists, so a reused view never shows
        // a stale label.
        setFollowing(user.isFollowed, view)
        val bFollow = view.findViewById<Button>(R.id.bFollowing)
        bFollow.setOnClickListener {
            // The toggle sits inside the callback, so if the caller never invokes it (for example,
            // on a failed request) the user and button stay unchanged.
            onFollowClick {
                user.isFollowed = !user.isFollowed
                setFollowing(user.isFollowed, view)
            }
        }
        view.setOnClickListener { onClick(user) }
    }

    /**
     * Followed users get the positive style and the followed label. Everyone else gets the
     * tertiary style and the not-followed label.
     */
    internal fun setFollowing(following: Boolean, view: View) {
        val bFollow = view.findViewById<Button>(R.id.bFollowing)
        if (following) {
            bFollow.style(Widget.Paperclip.Button::positive)
            bFollow.text = stringFromResId(R.string.search_results_user_followed)
        } else {
            bFollow.style(Widget.Paperclip.Button::tertiary)
            bFollow.text = stringFromResId(R.string.search_results_user_not_followed)
        }
    }
}
