/*
 * Throws NoInternetConnectionException before any network call when the app's network provider
 * reports no connection. Otherwise it forwards an unchanged copy of the request.
 */
package co.teltarex.co.net.retrofit.interceptor

import co.teltarex.co.App
import java.io.IOException
import okhttp3.Interceptor
import okhttp3.Response

class NetworkConnectionInterceptor : Interceptor {

	@Throws(IOException::class)
	override fun intercept(chain: Interceptor.Chain): Response {
		if (!App.instance.networkProvider.isNetworkAvailable()) {
			throw NoInternetConnectionException()
		}

		val requestBuilder = chain.request().newBuilder()
		return chain.proceed(requestBuilder.build())
	}
}
