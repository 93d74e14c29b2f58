/*
 * Sends each request with the stored bearer token. When a 200 response body carries a code from -5
 * to -2, it refreshes the token once and retries the request. Calls that hit an invalid token at
 * the same time take turns on one lock, so only one of them calls the refresh endpoint. If the
 * refresh fails, it closes the response, calls onInvalidToken when the user is logged in, and
 * throws ReauthException.
 */
package co.teltarex.co.net.retrofit.interceptor

import android.util.Log
import co.teltarex.co.manager.interfaces.IUserManager
import co.teltarex.co.net.Result
import co.teltarex.co.net.retrofit.RetrofitAuthService
import com.google.gson.Gson
import java.io.IOException
import okhttp3.Interceptor
import okhttp3.Response

class AuthInterceptor(
	userManager: Lazy<IUserManager>,
	authService: Lazy<RetrofitAuthService>,
	private val onInvalidToken: () -> Unit,
) : Interceptor {

	private companion object {
		const val peekLimit = 1024L * 1024L /* 1 MB */
	}

	private var logToken: Boolean = false
	private val lock = Any()
	private val userManager by lazy { userManager.value }
	private val authService by lazy { authService.value }
	private val token get() = userManager.token


	@Throws(IOException::class)
	override fun intercept(chain: Interceptor.Chain): Response {
		// First, try with the existing token
		val requestToken = token
		var request = chain.request().newBuilder().apply {
			addHeader("Authorization", "Bearer $requestToken")
		}.build()

		var response = chain.proceed(request)

		// A non-200 response is returned untouched, because only 200 bodies are checked for an
		// invalid-token code.
		if (response.code != 200) {
			log("response || url: ${response.request.url} || code: ${response.code} || token: ${requestToken.takeLast(5)}")
			return response
		}

		var result: Result<*>? = null
		try {
			// peekBody copies at most peekLimit bytes without consuming the body, so the caller
			// can still read the whole response.
			val body = response.peekBody(peekLimit).string()
			result = Gson().fromJson<Result<*>>(body, Result::class.java)
		} catch (e: Exception) {
			log("parse error: $e")
			log("response: $response")
		}
		result ?: return response

		// Codes -2 through -5 mean the token is invalid. For -3, both -3 > -2 and -3 < -5 are
		// false, so isTokenValid is false.
		val isTokenValid = result.code > -2 || result.code < -5
		log("response || url: ${response.request.url} || code: ${response.code} | ${result.code} || isTokenValid: $isTokenValid || requestToken: ${requestToken.takeLast(5)} || currentToken: ${requestToken.takeLast(5)}")

		if (!isTokenValid) {
			synchronized(lock) {
				// If the stored token no longer matches the one this request used, another call
				// already refreshed it, so this call skips the refresh and only retries.
				if (token.isNotEmpty() && token == requestToken) {
					log("tokenResponse || url: ${response.request.url} || START")

					if (!refreshToken()) {
						response.close()

						if (userManager.isLoggedIn()) {
							log("LOGOUT")
							onInvalidToken()
						}

						throw ReauthException()
					}
				}

				// The first response is closed before the retry so its connection is released.
				response.close()
				if (token.isNotEmpty()) {
					// Retry request with new token
					request = chain.request().newBuilder().apply {
						addHeader("Authorization", "Bearer $token")
					}.build()

					response = chain.proceed(request)
					log("newResponse || url: ${response.request.url} || code: ${response.code}")
				} else {
					throw ReauthException()
				}
			}
		}

		return response
	}

	@Synchronized
	private fun refreshToken(): Boolean {
		val call = authService.resetToken(token)
		val response = call.execute()
		val newToken = response.body()?.data?.api_token ?: ""

		val isSuccessful = response.isSuccessful && newToken.isNotEmpty()
		log("tokenResponse || url: ${call.request().url} || code: ${response.code()} | ${response.body()?.code} || token: ${newToken.takeLast(5)} || isSuccessful: $isSuccessful")

		return if (isSuccessful) {
			userManager.token = newToken
			true
		} else false
	}

	private fun log(message: String) {
		if (logToken)
			Log.d(this::class.java.simpleName, message)
	}
}
