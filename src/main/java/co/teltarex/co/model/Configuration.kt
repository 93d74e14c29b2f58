/*
 * Configuration bundles app-level and API-level configuration into one value.
 */
package co.teltarex.co.model

data class Configuration(
    val app: AppConfiguration,
    val api: ApiConfiguration
)
