/*
 * Groups discovery screen view event with no data, so it is a singleton.
 */
package co.teltarex.co

object GroupsDiscoveryEvent : AnalyticsEvent(name = "VIEW_GROUPS_DISCOVERY")
