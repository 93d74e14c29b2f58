/*
 * Item detail screen view event that identifies the viewed item by its id.
 */
package co.teltarex.co

data class ItemDetailEvent(val itemId: String) : AnalyticsEvent(name = "VIEW_ITEM_DETAIL")
