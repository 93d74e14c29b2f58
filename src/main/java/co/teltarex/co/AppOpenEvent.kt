/*
 * App-open event that carries device details, with the same fixed platform and os values on every
 * instance.
 */
package co.teltarex.co

data class AppOpenEvent(val custom: DeviceInfo) : AnalyticsEvent(name = "APP_OPENED") {
    val platform = "mobile"
    val os = "android"

    data class DeviceInfo(val osVersion: String, val deviceManufacturer: String, val deviceModel: String)
}
