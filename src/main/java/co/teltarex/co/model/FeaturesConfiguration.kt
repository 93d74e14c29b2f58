/*
 * Combines the payments and university settings into a single feature configuration object.
 */
package co.teltarex.co.model

data class FeaturesConfiguration(
        val payments: PaymentsConfiguration,
        val university: UniversityConfiguration
)
