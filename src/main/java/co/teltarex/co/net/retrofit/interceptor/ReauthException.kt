/*
 * IOException that AuthInterceptor throws when a token refresh fails or no token remains.
 */
package co.teltarex.co.net.retrofit.interceptor

import java.io.IOException

class ReauthException : IOException("Reauthorization failed")
