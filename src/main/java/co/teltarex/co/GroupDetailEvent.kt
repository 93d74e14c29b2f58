/*
 * Group detail screen view event that identifies the viewed group by its id.
 */
package co.teltarex.co

data class GroupDetailEvent(val groupId: String) : AnalyticsEvent(name = "VIEW_GROUP_DETAIL")
