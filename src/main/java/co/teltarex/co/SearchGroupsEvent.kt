/*
 * Carries a group search's keyword, optional category and location, and the private, public and
 * university filter flags as the analytics event VIEW_SEARCH_GROUPS.
 */
package co.teltarex.co

data class SearchGroupsEvent(
    val keyword: String,
    val categoryId: String?,
    val latitude: Float?,
    val longitude: Float?,
    val private: Boolean,
    val public: Boolean,
    val myUniversity: Boolean
) : AnalyticsEvent("VIEW_SEARCH_GROUPS")
