/*
 * Counts of active, declined, won and completed offers.
 */
package co.teltarex.co.model

data class BuyingCount(
    val totalActiveOffers: Int,
    val totalDeclinedOffers: Int,
    val totalWonOffers: Int,
    val totalCompletedOffers: Int
)
