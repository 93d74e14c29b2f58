/*
 * Groups an app name with its feed page and feature configurations.
 */
package co.teltarex.co.model

data class AppConfiguration(val name: String, val page: FeedConfiguration, val features: FeaturesConfiguration)
