/*
 * Carries an item search's keyword, optional category, location, price range and condition types,
 * plus free-only and university flags, as the analytics event VIEW_SEARCH_ITEMS.
 */
package co.teltarex.co

/**
 * Because conditionTypes is an array, the generated equals and hashCode compare it by reference,
 * not by contents.
 */
data class SearchItemsEvent(
    val keyword: String,
    val categoryId: String?,
    val latitude: Float?,
    val longitude: Float?,
    val priceMin: Float?,
    val priceMax: Float?,
    val viewOnlyFreeItems: Boolean,
    val conditionTypes: Array<Int>?,
    val myUniversity: Boolean
) : AnalyticsEvent("VIEW_SEARCH_ITEMS")
