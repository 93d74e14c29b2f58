/*
 * Binds chat messages to rows of a two-sided conversation list, picking the current user's or the
 * other user's views by comparing each message's sender with otherUserId. For each row, setRowData
 * runs three steps: showOrHideViews sets which containers are visible, handleDateTag decides
 * whether a day header appears, and setupMessage fills in text, photo thumbnails, an item row and
 * bubble backgrounds. User taps are passed on through the Navigable callbacks. addData merges new
 * messages, skipping ids already present, either at the bottom or at the top of the list.
 */
package co.teltarex.co.adapter

import android.view.ViewGroup
import android.widget.ImageView

import co.teltarex.co.R
import co.teltarex.co.adapter.base.BaseRecyclerAdapter
import co.teltarex.co.adapter.base.ModelAdapterViews
import co.teltarex.co.extension.formattedDate
import co.teltarex.co.extension.parseDate
import co.teltarex.co.extension.setCachedOrURLImage
import co.teltarex.co.extension.visibleOrGone
import co.teltarex.co.model.Message

import com.google.android.material.card.MaterialCardView

import khronos.beginningOfDay
import khronos.endOfDay

/**
 * The three-argument lambda given to the base adapter is empty; taps are handled by listeners set
 * in setupMessage instead.
 */
class ConversationAdapter(private val otherUserId: String, val navigable: Navigable) :
    BaseRecyclerAdapter<Message, ModelAdapterViews.ConversationRow>(
        ModelAdapterViews.ConversationRow::class, { _, _, _ ->
    }
) {

    // Every callback receives this adapter as its first argument, so one host can serve several
    // adapters.
    interface Navigable {
        fun conversationAdapterOnViewImages(
            conversationAdapter: ConversationAdapter,
            images: List<String>,
            index: Int
        )

        fun conversationAdapterOnResendMessage(
            conversationAdapter: ConversationAdapter,
            message: Message
        )

        fun conversationAdapterOnItem(
            conversationAdapter: ConversationAdapter,
            itemId: String
        )
    }

    // Only handleDateTag reads this list, to find a message's predecessor; it is kept apart from
    // the adapter's data, so day headers depend on its order.
    val messages: MutableList<Message> = mutableListOf()

    override fun setRowData(
        viewHolder: BaseViewHolder<out ModelAdapterViews.ConversationRow>,
        model: Message,
        position: Int
    ) {
        // Visibility is set before content, so a recycled row is first reset to the layout this
        // message needs.
        showOrHideViews(viewHolder.views, model)
        handleDateTag(viewHolder.views, model)
        setupMessage(viewHolder.views, model)
    }

    override fun addData(data: List<Message>, refresh: Boolean) {
        val currentData = this.data.toMutableList()
        // Duplicates are matched by id ignoring case; with existing "a1" and incoming "A1" and
        // "b2", only "b2" is kept.
        val updatedData = data
            .filter { message -> !currentData.filter { it.id.toLowerCase() == message.id.toLowerCase() }.any() }
        if (refresh) {
            // Add data to bottom of list
            if (updatedData.any()) {
                currentData.addAll(updatedData)
                this.data = currentData
                // With 10 existing and 3 new messages, lastIndex is 12, so 12 + 1 - 3 = 10, the
                // first inserted position.
                notifyItemRangeInserted(currentData.lastIndex + 1 - updatedData.size, updatedData.size)
            }
        } else {
            // Add data to the top of the list
            updatedData.reversed().forEach {
                // Reversing first and then inserting each message at index 0 keeps the incoming
                // order: [x, y] becomes [y, x], and adding y then x at the front gives [x, y,
                // ...].
                currentData.add(0, it)
            }
            this.data = currentData
            // When nothing new arrives, this notifies an empty range at position 0.
            notifyItemRangeInserted(0, updatedData.size)
        }
    }

    private fun setupMessage(view: ModelAdapterViews.ConversationRow, message: Message) {
        // Any sender other than otherUserId is treated as the current user.
        val isMine = message.senderId != otherUserId
        val messageView = if (isMine) view.myMessage else view.otherUserMessage
        val attachmentText =
            if (isMine) view.myAttachmentText else view.otherAttachmentText
        val attachmentContainer =
            if (isMine) view.myAttachmentContainer else view.otherAttachmentContainer
        val photosView = if (isMine) view.myPhotos else view.otherPhotos
        // There are three photo slots; later images get no thumbnail but are still in the list
        // passed to the image viewer.
        val photoViews = listOf(
            photosView.findViewById<MaterialCardView>(R.id.vImage1),
            photosView.findViewById<MaterialCardView>(R.id.vImage2),
            photosView.findViewById<MaterialCardView>(R.id.vImage3)
        )
        val itemRow =
            if (isMine) view.myItem else view.otherItem

        val attachment = message.attachment
        if (attachment != null) {
            // Attachment
            attachmentText.text = message.message
            // The width is reset on each bind because a recycled row may still have MATCH_PARENT
            // from an earlier item attachment.
            attachmentContainer.layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT

            // Images
            attachment.images?.let { images ->
                val thumbnails = attachment.thumbnails ?: images
                // A slot with no image at its index is hidden.
                photoViews.forEachIndexed { index, photoView ->
                    images.getOrNull(index)?.let {
                        // The thumbnail at the same index is preferred, with the full image as the
                        // fallback; with 3 images and 2 thumbnails, slot 3 loads image 3.
                        val url = thumbnails.getOrNull(index) ?: it
                        photoView.visibleOrGone(true)
                        (photoView.getChildAt(0) as ImageView).setCachedOrURLImage(url)
                        // The viewer gets the whole image list plus the tapped index.
                        photoView.setOnClickListener {
                            navigable.conversationAdapterOnViewImages(
                                this,
                                images,
                                index
                            )
                        }
                    } ?: photoView.visibleOrGone(false)
                }
            }

            // Item
            attachment.item?.let { item ->
                attachmentContainer.layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
                // An item attachment stretches the container to full width and makes the item row
                // open that item when tapped.
                itemRow.set(item)
                itemRow.setClickable {
                    navigable.conversationAdapterOnItem(this, item.id)
                }
            } ?: run {
                // Without an item, the text is still written to the plain message view, even
                // though showOrHideViews hides that view for messages with attachments.
                messageView.text = message.message
            }
        } else {
            messageView.text = message.message
        }

        // Background
        if (isMine) {
            // The background depends on the sending state and on whether the bubble is the
            // attachment container or the plain text view.
            when {
                message.isSending -> {
                    if (message.attachment != null) {
                        attachmentContainer.setBackgroundResource(R.drawable.bg_my_message_sending)
                    } else {
                        messageView.setBackgroundResource(R.drawable.bg_my_message_sending)
                    }
                }
                else -> {
                    if (message.attachment != null)
                        attachmentContainer.setBackgroundResource(R.drawable.bg_my_message)
                    else messageView.setBackgroundResource(R.drawable.bg_my_message)
                }
            }
            // Resend click state
            view.myContainer.setOnClickListener(null)
            // The listener is cleared just above so a recycled row keeps no stale resend action;
            // only delivered == false enables resend, and null or true leaves it off.
            message.delivered?.let {
                if (!it) {
                    view.myContainer.setOnClickListener {
                        navigable.conversationAdapterOnResendMessage(
                            this,
                            message
                        )
                    }
                }
            }
        }
    }

    private fun handleDateTag(view: ModelAdapterViews.ConversationRow, message: Message) {
        // indexOf returns -1 when the message is not in messages, so no comparison is made and the
        // header is shown.
        val messageIndex = messages.indexOf(message)
        var isFirstDate = true
        if (messageIndex - 1 >= 0) {
            val previousDate = messages[messageIndex - 1]
            val previousMessageDate = parseDate(previousDate.created)
            val date = parseDate(message.created)
            // The header shows when the previous message falls outside this message's calendar
            // day; for example, a message at 23:50 on day 1 followed by one at 00:10 on day 2 is
            // before the new day's start, so the header is shown.
            isFirstDate =
                previousMessageDate.before(date.beginningOfDay) || previousMessageDate.after(date.endOfDay)
        }
        view.dateInfo.text = parseDate(message.created).formattedDate()
        view.dateInfo.visibleOrGone(isFirstDate)
    }

    private fun showOrHideViews(view: ModelAdapterViews.ConversationRow, message: Message) {
        val isMine = otherUserId != message.senderId

        // Left or right container
        view.myContainer.visibleOrGone(isMine)
        view.otherUserContainer.visibleOrGone(!isMine)
        view.otherAttachmentContainer.visibleOrGone(message.attachment != null)

        // Handle not sent
        message.delivered?.let {
            // A null delivered value means no status is known, and both not-sent views are hidden.
            view.notSentIcon.visibleOrGone(!it)
            view.notSentText.visibleOrGone(!it)
        } ?: kotlin.run {
            view.notSentIcon.visibleOrGone(false)
            view.notSentText.visibleOrGone(false)
        }

        // Attachments
        if (message.attachment != null) {
            // Has Attachments
            if (isMine) {
                view.myMessage.visibleOrGone(false) // We show the attachment text
                // Photos and the item section are toggled separately, so one attachment can show
                // both.
                view.myPhotos.visibleOrGone(message.attachment?.images != null)
                view.myItemContainer.visibleOrGone(message.attachment?.item != null)
                view.myAttachmentContainer.visibleOrGone(true)
            } else {
                view.otherUserMessage.visibleOrGone(false) // We show the attachment text
                view.otherPhotos.visibleOrGone(message.attachment?.images != null)
                view.otherItemContainer.visibleOrGone(message.attachment?.item != null)
                view.otherAttachmentContainer.visibleOrGone(true)
            }
        } else {
            // No Attachment
            if (isMine) {
                view.myMessage.visibleOrGone(true) // We show the standard text
                view.myPhotos.visibleOrGone(false)
                view.myItemContainer.visibleOrGone(false)
                view.myAttachmentContainer.visibleOrGone(false)
            } else {
                view.otherUserMessage.visibleOrGone(true) // We show the standard text
                view.otherPhotos.visibleOrGone(false)
                view.otherItemContainer.visibleOrGone(false)
                view.myAttachmentContainer.visibleOrGone(false)
            }
        }
    }
}
