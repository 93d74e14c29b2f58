/*
 * Buy-now screen view event, identified by the id of the item being bought.
 */
package co.teltarex.co

data class BuyNowEvent(val itemId: String) : AnalyticsEvent(name = "VIEW_BUY_NOW")
