/*
 * Holds one message with sender and receiver ids, text, a creation value kept as a String, status
 * flags and an optional attachment, and exposes its id through IHasId.
 */
package co.teltarex.co.model

import co.teltarex.co.R
import co.teltarex.co.extension.stringFromResId
import co.teltarex.co.model.interfaces.IHasId

data class Message(override var id: String, var senderId: String, var receiverId: String, var message: String, var created: String,
                   var isSeen: Boolean = false, var delivered: Boolean? = null, var isSending: Boolean = false,
                   var attachment: Attachment? = null) : IHasId {

    /**
     * Each constant reads its value from string resources when the enum initializes.
     */
    enum class AttachmentType {
        IMAGE {
            val value: String = stringFromResId(R.string.notification_item)
        },
        ITEM {
            val value: String = stringFromResId(R.string.attachment_type_image)
        };
    }

}
