/*
 * Declares two Retrofit POST calls, each sending a LogBody as the request body to a logging
 * endpoint.
 */
package co.teltarex.co.net.retrofit

import co.teltarex.co.LogBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

interface RetrofitAnalyticsService {
    @POST("devLogs")
    fun logDebug(@Body body: LogBody): Call<Unit>


    @POST("a")
    fun logAnalytics(@Body body: LogBody): Call<Unit>

}
