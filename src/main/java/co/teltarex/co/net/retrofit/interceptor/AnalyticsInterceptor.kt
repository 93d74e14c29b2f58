/*
 * Adds the analytics session id header to every outgoing request, adds a bearer Authorization
 * header only when the user manager holds a non-empty token, and then passes the rebuilt request
 * down the chain.
 */
package co.teltarex.co.net.retrofit.interceptor

import co.teltarex.co.manager.interfaces.IAnalyticsManager
import co.teltarex.co.manager.interfaces.IUserManager
import java.io.IOException
import okhttp3.Interceptor
import okhttp3.Response

class AnalyticsInterceptor(
    analyticsManager: Lazy<IAnalyticsManager>,
    userManager: Lazy<IUserManager>
) : Interceptor {


    /**
     * Resolves the injected Lazy on first use inside intercept, so creating the interceptor does
     * not build either manager.
     */
    private val analyticsManager by lazy { analyticsManager.value }
    private val userManager by lazy { userManager.value }


    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val requestBuilder = chain.request().newBuilder()

        val analytics = analyticsManager

        requestBuilder.addHeader("Pap-sid", analytics.session.id)

        val token = userManager.token
        if (token.isNotEmpty()) {
            requestBuilder.addHeader("Authorization", "Bearer $token")
        }

        return chain.proceed(requestBuilder.build())
    }
}
