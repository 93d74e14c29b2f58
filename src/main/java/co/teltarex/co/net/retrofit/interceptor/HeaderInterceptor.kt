/*
 * Adds the fixed pid and API version given at construction, plus the analytics session id, as pap-
 * headers on every request before it proceeds.
 */
package co.teltarex.co.net.retrofit.interceptor

import co.teltarex.co.manager.interfaces.IAnalyticsManager
import java.io.IOException
import okhttp3.Interceptor
import okhttp3.Response

class HeaderInterceptor(
	private val pid: String,
	private val apiVersion: String,
	analyticsManager: Lazy<IAnalyticsManager>,
) : Interceptor {

    /**
     * Resolved lazily on the first request, not when the interceptor is built.
     */
    private val analyticsManager by lazy { analyticsManager.value }


    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val requestBuilder = chain.request().newBuilder()

        requestBuilder.addHeader("pap-pid", pid)
        requestBuilder.addHeader("pap-ver", apiVersion)

		requestBuilder.addHeader("pap-sid", analyticsManager.session.id)

        return chain.proceed(requestBuilder.build())
    }
}
