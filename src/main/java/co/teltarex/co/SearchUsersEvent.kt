/*
 * Carries a user search's keyword and university-only flag as the analytics event
 * VIEW_SEARCH_USERS.
 */
package co.teltarex.co

data class SearchUsersEvent(
    val keyword: String,
    val myUniversity: Boolean
) : AnalyticsEvent("VIEW_SEARCH_USERS")
