/*
 * Conversation pairs an id with its latest message and other user.
 */
package co.teltarex.co.model

import co.teltarex.co.model.interfaces.IHasId

data class Conversation(
    override val id: String,
    val lastMessage: Message,
    val user: User
) : IHasId
