/*
 * Base for diagnostic events, and a sibling of AnalyticsEvent under LogEvent.
 */
package co.teltarex.co

sealed class DebugEvent(name: String) : LogEvent(name)
