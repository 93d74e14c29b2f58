/*
 * Root of all loggable events; name is transient, so serializers that honor that modifier skip it.
 */
package co.teltarex.co

sealed class LogEvent(@Transient val name: String)
