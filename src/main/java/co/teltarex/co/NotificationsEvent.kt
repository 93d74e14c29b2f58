/*
 * Notifications screen view event with no data, so it is a singleton.
 */
package co.teltarex.co

object NotificationsEvent : AnalyticsEvent(name = "VIEW_NOTIFICATIONS")
