/*
 * Connects Retrofit calls to the app's Response callbacks. Calls typed Result<T> are unwrapped by
 * their success flag, while plain calls pass their body straight through. The reified overloads
 * capture the class so that Unit calls can succeed without a body, and the Algolia variant
 * converts each list item before delivery. On a no-connection failure the call is cloned and
 * queued in ApiCallQueue for a later retry, and a dialog is shown. ReauthException failures get no
 * callback, and any other failure reports ApiError.Default.
 */
package co.teltarex.co.extension

import android.util.Log

import co.teltarex.co.App
import co.teltarex.co.model.Response
import co.teltarex.co.model.algolia.FromAlgoliaConvertible
import co.teltarex.co.net.ApiCallQueue
import co.teltarex.co.net.ApiError
import co.teltarex.co.net.Result
import co.teltarex.co.net.retrofit.interceptor.NoInternetConnectionException
import co.teltarex.co.net.retrofit.interceptor.ReauthException

import retrofit2.Call
import retrofit2.Callback

inline fun <reified T> Call<Result<T>>.enqueue(response: co.teltarex.co.model.Response<in T>) {
    enqueue(response, T::class.java)
}

inline fun <reified TAlgoliaList : List<FromAlgoliaConvertible<TData>>, TData> Call<Result<TAlgoliaList>>.enqueueAlgoliaList(
    response: co.teltarex.co.model.Response<in List<TData>>
) {
    // Wraps the caller's callback so each item is converted with convertFromAlgolia before
    // delivery, while errors pass through unchanged.
    val algoliaListResponse = Response<TAlgoliaList>(
        onResponse = { response.onResponse(it.map { it.convertFromAlgolia() }) },
        onError = response.onError
    )
    // Passes the list class, so the Unit branch in enqueue never matches for these calls.
    enqueue(algoliaListResponse, TAlgoliaList::class.java)
}

/**
 * Plain-function forms of the extensions, as net/implementation calls them.
 */
@JvmName("enqueueCall")
inline fun <reified T> enqueue(call: Call<Result<T>>, response: Response<in T>) = call.enqueue(response)

/**
 * Shares its JVM name with the reified form above, which is allowed because the extra class
 * parameter gives a different signature.
 */
@JvmName("enqueueCall")
fun <T> enqueue(call: Call<Result<T>>, response: Response<in T>, klass: Class<*>) = call.enqueue(response, klass)

@JvmName("enqueueAlgoliaListCall")
inline fun <reified TAlgoliaList : List<FromAlgoliaConvertible<TData>>, TData> enqueueAlgoliaList(call: Call<Result<TAlgoliaList>>, response: Response<in List<TData>>) = call.enqueueAlgoliaList(response)

@JvmName("enqueuePlainCall")
fun <T> enqueuePlain(call: Call<T>, response: Response<in T>, klass: Class<*>) = call.enqueuePlain(response, klass)

fun <T> Call<Result<T>>.enqueue(
    response: co.teltarex.co.model.Response<in T>,
    klass: Class<*>
) {

    enqueue(object : Callback<Result<T>> {
        override fun onResponse(call: Call<Result<T>>, retrofitResponse: retrofit2.Response<Result<T>>) {
            // Retrofit gives a null body for an HTTP error status, so for calls not typed as Unit
            // those responses end in the null-result branch.
            val result = retrofitResponse.body()

            when {
                // Checked before the null body, so calls typed as Unit succeed even when there is
                // no body; a body with an error code still goes to onError. The cast holds only
                // because T is Unit here.
                klass.kotlin == Unit::class && result?.success != false -> response.onResponse(Unit as T)

                result == null -> {
                    response.onError(ApiError.Default)
                    Log.e("Call.enqueue", "null result: ${call.request().url}")
                }

                // Otherwise the envelope's code is mapped through ApiError.from, as the else
                // branch below shows.
                result.success -> response.onResponse(result.data)

                else -> response.onError(ApiError.from(result.code))
            }
        }

        override fun onFailure(call: Call<Result<T>>, t: Throwable) {
            Log.e("Call.enqueue", "error: ${t.message}")
            if (t is NoInternetConnectionException) {
                // Nothing reaches the caller until ApiCallQueue runs this block, and the retry
                // then applies the same rules again.
                ApiCallQueue.add {
                    // Clones because a Retrofit Call can be executed only once; the clone reuses
                    // the same callback and class.
                    val clone = call.clone()
                    clone.enqueue(response, klass)
                }
                App.instance.showNoInternetDialog()
            } else if (t !is ReauthException) {
                response.onError(ApiError.Default)
            }
        }
    })
}


inline fun <reified T> Call<T>.enqueuePlain(response: co.teltarex.co.model.Response<in T>) {
    enqueuePlain(response, T::class.java)
}

/**
 * Follows the same flow as enqueue, for endpoints whose body is the value itself rather than a
 * Result envelope.
 */
fun <T> Call<T>.enqueuePlain(
    response: co.teltarex.co.model.Response<in T>,
    klass: Class<*>
) {

    enqueue(object : Callback<T> {
        override fun onResponse(call: Call<T>, retrofitResponse: retrofit2.Response<T>) {
            val result = retrofitResponse.body()

            when {
                // There is no success flag here, so a Unit call succeeds regardless of the body or
                // the HTTP status.
                klass.kotlin == Unit::class
                -> response.onResponse(Unit as T)

                result == null -> {
                    response.onError(ApiError.Default)
                    Log.e("Call.enqueuePlain", "null result: ${call.request().url}")
                }

                else -> response.onResponse(result)
            }
        }

        override fun onFailure(call: Call<T>, t: Throwable) {
            Log.e("Call.enqueuePlain", "error: ${t.message}")
            if (t is NoInternetConnectionException) {
                ApiCallQueue.add {
                    val clone = call.clone()
                    clone.enqueuePlain(response, klass)
                }
                App.instance.showNoInternetDialog()
            } else if (t !is ReauthException) {
                response.onError(ApiError.Default)
            }
        }
    })
}
