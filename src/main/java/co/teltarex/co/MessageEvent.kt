/*
 * Messages screen view event that carries a user id as its only data.
 */
package co.teltarex.co

data class MessageEvent(val userId: String) : AnalyticsEvent(name = "VIEW_MESSAGES")
