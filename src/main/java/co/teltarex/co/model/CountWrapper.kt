/*
 * CountWrapper wraps a single integer count, e.g. from an API response.
 */
package co.teltarex.co.model

data class CountWrapper(
    val count: Int
)
