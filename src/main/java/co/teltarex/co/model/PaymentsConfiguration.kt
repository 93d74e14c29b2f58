/*
 * Holds a fee amount and a flag for whether payments are enabled.
 */
package co.teltarex.co.model

data class PaymentsConfiguration(
    val paperclipFee: Double,
    val enabled: Boolean
)
