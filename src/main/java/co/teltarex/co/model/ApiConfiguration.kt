/*
 * Pairs an app identifier with a flag saying whether it is deprecated.
 */
package co.teltarex.co.model

data class ApiConfiguration(val appId: String, val isDeprecated: Boolean)
