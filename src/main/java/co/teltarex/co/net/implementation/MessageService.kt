/*
 * Maps each message operation onto the injected Retrofit service: a method turns its arguments
 * into one request and passes the call to the enqueue extension, with the caller's Response and
 * the class the reply should be read as. No state is kept between calls. Sending takes one of two
 * routes: a plain request with text and an optional item attachment, or a multipart upload of
 * cached image files.
 */
package co.teltarex.co.net.implementation

import co.teltarex.co.extension.enqueue
import co.teltarex.co.manager.Manager
import co.teltarex.co.manager.interfaces.IFileCacheManager
import co.teltarex.co.model.Conversation
import co.teltarex.co.model.Message
import co.teltarex.co.model.MessagesRespond
import co.teltarex.co.model.Prompt
import co.teltarex.co.model.Response
import co.teltarex.co.model.SentMessage
import co.teltarex.co.model.User
import co.teltarex.co.net.abstract_.IMessageService
import co.teltarex.co.net.retrofit.RetrofitMessageService
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody

class MessageService(
    private val retrofitMessageService: RetrofitMessageService,
) : IMessageService {

    override fun deleteConversation(conversationId: String, response: Response<in Unit>) {
        retrofitMessageService.deleteConversation(conversationId).enqueue(response, Unit::class.java)
    }

    override fun getConversations(skip: Int, limit: Int, response: Response<in List<Conversation>>) {
        // Only the raw List class can be passed here, since a Class object cannot carry the
        // Conversation element type.
        retrofitMessageService.getConversations(skip, limit)
            .enqueue(response, List::class.java)
    }

    override fun getMessages(otherUserId: String, skip: Int, limit: Int, response: Response<in MessagesRespond>) {
        retrofitMessageService.getMessages(otherUserId, skip, limit)
            .enqueue(response, MessagesRespond::class.java)
    }

    /**
     * The images argument picks the route: null sends text, while any list, even an empty one,
     * goes through the multipart upload.
     */
    override fun sendMessage(receiverId: String, message: String, itemId: String?, images: List<String>?, response: Response<in SentMessage>) {
        if (images == null) {
            // With an item id the attachment type is the lowercase enum name, "item"; without one
            // it is null.
            val attachmentType = if (itemId != null) Message.AttachmentType.ITEM.name.lowercase() else null
            retrofitMessageService.sendMessage(receiverId, itemId, attachmentType, message).enqueue(response, SentMessage::class.java)
            return
        }

        // The cache manager is looked up at call time, and getBytes reads each image path into
        // memory before the request is built.
        val fileCacheManager = Manager.get(IFileCacheManager::class.java)
        val imageParts = images
            .mapIndexed { index, path ->
                MultipartBody.Part.createFormData(
                    "attachmentImages[$index]",
                    "image$index.jpg",
                    fileCacheManager.getBytes(path).toRequestBody("image/*".toMediaTypeOrNull())
                )
            }
            .toMutableList()

        // The image upload carries the receiver id as a form field, not the message text
        val receiverBody = receiverId.toRequestBody(MultipartBody.FORM)
        // The type field is the lowercase enum name, "image".
        val type = Message.AttachmentType.IMAGE.name.lowercase().toRequestBody(MultipartBody.FORM)

        retrofitMessageService.sendMessageImages(imageParts, receiverBody, type).enqueue(response, SentMessage::class.java)
    }

    override fun getNewChatUsers(skip: Int, limit: Int, response: Response<in List<User>>) {
        // As with conversations, only the raw List class is handed on for the User list.
        retrofitMessageService.getNewChatUsers(skip, limit)
            .enqueue(response, List::class.java)
    }

    override fun markAsSeen(userId: String, response: Response<in Unit>) {
        retrofitMessageService.markAsSeen(userId).enqueue(response, Unit::class.java)
    }

    override fun markAsSeenAll(response: Response<in Unit>) {
        retrofitMessageService.markAsSeenAll().enqueue(response, Unit::class.java)
    }

    override fun deleteAll(response: Response<in Unit>) {
        retrofitMessageService.deleteAll().enqueue(response, Unit::class.java)
    }

    override fun getPrompt(userId: String, response: Response<in Prompt?>) {
        // The Response accepts a nullable Prompt, but the class passed on is Prompt.
        retrofitMessageService.getPrompt(userId).enqueue(response, Prompt::class.java)
    }

    override fun promptSeen(prompt: Prompt, userId: String, response: Response<in Unit>) {
        // Both prompt enums are sent as lowercase names, together with the user id.
        retrofitMessageService.promptSeen(prompt.type.name.lowercase(), prompt.prompt.name.lowercase(), userId).enqueue(response, Unit::class.java)
    }

    override fun promptIgnore(prompt: Prompt, userId: String, response: Response<in Unit>) {
        // Takes the same arguments as promptSeen but calls the ignore endpoint.
        retrofitMessageService.promptIgnore(prompt.type.name.lowercase(), prompt.prompt.name.lowercase(), userId).enqueue(response, Unit::class.java)
    }

}
