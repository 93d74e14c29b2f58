/*
 * Debug event that records a failed API response parse, with its type, URL and error text.
 */
package co.teltarex.co

data class ParseApiResponseErrorEvent(val type: String, val url: String, val error: String)
    : DebugEvent(name = "PARSE_API_RESPONSE_ERROR")
