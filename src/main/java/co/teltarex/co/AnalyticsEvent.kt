/*
 * Base for user-facing analytics events, kept apart from debug events under LogEvent.
 */
package co.teltarex.co

sealed class AnalyticsEvent(name: String): LogEvent(name)
