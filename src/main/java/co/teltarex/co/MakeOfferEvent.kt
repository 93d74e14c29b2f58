/*
 * Make-offer screen view event, identified by the id of the item the offer targets.
 */
package co.teltarex.co

data class MakeOfferEvent(val itemId: String) : AnalyticsEvent(name = "VIEW_MAKE_OFFER")
