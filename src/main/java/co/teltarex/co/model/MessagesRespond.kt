/*
 * Bundles a message list with a user and a nullable conversation id.
 */
package co.teltarex.co.model

data class MessagesRespond(val messages: ArrayList<Message>, val conversationId: String?, val user: User)
