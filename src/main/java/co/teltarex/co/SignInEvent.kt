/*
 * A single shared instance with no fields passes the name VIEW_SIGN_IN to AnalyticsEvent.
 */
package co.teltarex.co

object SignInEvent : AnalyticsEvent("VIEW_SIGN_IN")
