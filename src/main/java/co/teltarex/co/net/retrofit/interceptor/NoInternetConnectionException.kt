/*
 * IOException that NetworkConnectionInterceptor throws when no network is available.
 */
package co.teltarex.co.net.retrofit.interceptor

import java.io.IOException

class NoInternetConnectionException : IOException("No internet connection")
