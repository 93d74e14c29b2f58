/*
 * Carries the viewed user's id as the analytics event VIEW_USER_DETAIL, so two events with equal
 * ids are equal.
 */
package co.teltarex.co

data class UserDetailEvent(val userId: String) : AnalyticsEvent("VIEW_USER_DETAIL")
