/*
 * A single shared instance with no fields passes the name VIEW_SIGN_UP to AnalyticsEvent.
 */
package co.teltarex.co

object SignUpEvent : AnalyticsEvent("VIEW_SIGN_UP")
