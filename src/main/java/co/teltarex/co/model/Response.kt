/*
 * Pairs a success callback taking a T with an error callback taking an ApiError.
 */
package co.teltarex.co.model

import co.teltarex.co.net.ApiError

data class Response<in T>(val onResponse: (T) -> Unit, val onError: (ApiError) -> Unit)
