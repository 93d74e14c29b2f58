/*
 * CountedOffer holds a list of offers together with the total offer count.
 */
package co.teltarex.co.model

data class CountedOffer(
    val totalOffersCount: Int,
    val offers: List<Offer>
)
