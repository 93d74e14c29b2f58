/*
 * Wraps an event for sending and copies its name out, because LogEvent marks that field transient.
 */
package co.teltarex.co

data class LogBody(val data: LogEvent) {
    val name = data.name
}
