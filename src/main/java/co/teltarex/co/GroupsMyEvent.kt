/*
 * My-groups screen view event with no data, so it is a singleton.
 */
package co.teltarex.co

object GroupsMyEvent : AnalyticsEvent(name = "VIEW_GROUPS_MY")
