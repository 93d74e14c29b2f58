/*
 * Holds a user's item total and offer totals split into active, accepted, declined and sold.
 */
package co.teltarex.co.model

data class SellingCount(val totalUserItems: Int,
                        val totalActiveOffers: Int,
                        val totalAcceptedOffers: Int,
                        val totalDeclinedOffers: Int,
                        val totalSoldOffers: Int)
