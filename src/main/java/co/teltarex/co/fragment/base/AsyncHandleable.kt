/*
 * Declares loading, error and toast hooks for screens doing background work; safeResponse pairs a
 * success callback with handleError.
 */
package co.teltarex.co.fragment.base

import co.teltarex.co.model.Response
import co.teltarex.co.net.ApiError

interface AsyncHandleable {
    fun startAsync(overlayLoading: Boolean = true, shimmerLoading: Boolean = false, task: () -> Unit)
    fun finishAsync()
    fun handleError(error: ApiError)
    fun toast(text: String)

    fun <T> safeResponse(onResponse: (t: T) -> Unit) = Response(onResponse, ::handleError)
}
