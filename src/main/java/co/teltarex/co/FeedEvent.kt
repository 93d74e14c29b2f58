/*
 * Feed screen view event; it carries no data, so it is a singleton.
 */
package co.teltarex.co

object FeedEvent : AnalyticsEvent(name = "VIEW_FEED")
