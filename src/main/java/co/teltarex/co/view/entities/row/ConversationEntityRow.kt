/*
 * Shows a Conversation: the other user's name and picture, the last message capped at two lines,
 * an unseen marker, and the last message's date parsed and reformatted.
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
import co.teltarex.co.model.Conversation

class ConversationEntityRow(view: View) : EntityRow<Conversation>(view) {

    /**
     * Makes the base row's protected circle image public under this name.
     */
    val ivImage: ImageView = circleImage

    private val ivSeen: ImageView = view.findViewById(R.id.ivSeen)
    private val tvDate = view.findViewById<TextView>(R.id.tvDate)

    override fun set(model: Conversation, borderResId: Int?) {
        name.text = model.user.name
        description.apply {
            text = model.lastMessage.message
            maxLines = 2
            // Asks for a new layout pass so the changed line limit is measured.
            requestLayout()
        }
        circleImage.setImageUrl(model.user.pictureUrl)
        // The marker shows only while the last message is unseen, and it becomes invisible rather
        // than gone so the row layout does not shift.
        ivSeen.visibleOrInvisible(!model.lastMessage.isSeen)
        tvDate.text = model.lastMessage.created.parseDate().formattedDate()
    }
}
