/*
 * Result of a buy-now request: optional offer id and secure URL.
 */
package co.teltarex.co.model

data class BuyNowResult(
    val offerId: String?,
    val secureUrl: String?
)
