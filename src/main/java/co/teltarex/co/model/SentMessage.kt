/*
 * Holds a single message id string.
 */
package co.teltarex.co.model

data class SentMessage(val messageId: String)
