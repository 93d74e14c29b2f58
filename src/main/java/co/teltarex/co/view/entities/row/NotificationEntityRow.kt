/*
 * Shows a Notification: the sender's name and image, the full description with no line limit, an
 * unseen marker and the formatted creation date.
 */
package co.teltarex.co.view.entities.row

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import co.teltarex.co.R
import co.teltarex.co.extension.formattedDate
import co.teltarex.co.extension.parseDate
import co.teltarex.co.extension.setImageUrl
import co.teltarex.co.extension.visibleOrInvisible
import co.teltarex.co.model.Notification

class NotificationEntityRow(view: View) : EntityRow<Notification>(view) {

    val ivSeen: ImageView = view.findViewById(R.id.ivSeen)
    private val tvDate = view.findViewById<TextView>(R.id.tvDate)

    override fun set(model: Notification, borderResId: Int?) {
        name.text = model.senderName
        description.apply {
            text = model.description
            // Removes any line limit left on this view.
            maxLines = Int.MAX_VALUE
            requestLayout()
        }
        circleImage.setImageUrl(model.senderImageUrl)
        // The marker becomes invisible rather than gone, so its space stays reserved.
        ivSeen.visibleOrInvisible(!model.isSeen)
        tvDate.text = model.created.parseDate().formattedDate()
    }

    /**
     * Only the sender image gets this listener, apart from any whole-row click added through
     * setClickable.
     */
    fun setOnUserClickListener(onUserClickListener: () -> Unit) {
        circleImage.setOnClickListener { onUserClickListener() }
    }
}
