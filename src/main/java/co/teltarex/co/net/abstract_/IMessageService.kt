/*
 * Declares messaging calls: listing conversations and messages, sending, marking as seen,
 * deleting, and recording whether a prompt for a user was seen or ignored. Paged calls take skip
 * and limit before the Response.
 */
package co.teltarex.co.net.abstract_

import co.teltarex.co.model.Conversation
import co.teltarex.co.model.MessagesRespond
import co.teltarex.co.model.Prompt
import co.teltarex.co.model.Response
import co.teltarex.co.model.SentMessage
import co.teltarex.co.model.User

interface IMessageService: IService {

    fun deleteAll(response: Response<Unit>)
    fun deleteConversation(conversationId: String, response: Response<Unit>)
    fun getConversations(skip: Int, limit: Int, response: Response<List<Conversation>>)
    /**
     * Keyed by the other user's id rather than a conversation id, and yields a MessagesRespond
     * wrapper instead of a list.
     */
    fun getMessages(otherUserId: String, skip: Int, limit: Int, response: Response<MessagesRespond>)
    fun getNewChatUsers(skip: Int, limit: Int, response: Response<List<User>>)
    /**
     * The Prompt may be null.
     */
    fun getPrompt(userId: String, response: Response<Prompt?>)
    fun markAsSeen(userId: String, response: Response<Unit>)
    fun markAsSeenAll(response: Response<Unit>)
    fun promptIgnore(prompt: Prompt, userId: String, response: Response<Unit>)
    fun promptSeen(prompt: Prompt, userId: String, response: Response<Unit>)
    /**
     * itemId and images are null when neither applies.
     */
    fun sendMessage(receiverId: String, message: String, itemId: String?, images: List<String>?, response: Response<SentMessage>)
}
