/*
 * Sends a GET to any URL given on each call, adding each map entry as a query parameter and
 * parsing the reply as a generic JSON tree.
 */
package co.teltarex.co.net.retrofit

import co.teltarex.co.net.Result
import com.google.gson.JsonElement
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.QueryMap
import retrofit2.http.Url

interface RetrofitUniversalService {

    @GET
    fun get(@Url url: String,
            @QueryMap map: Map<String, String>): Call<Result<JsonElement>>
}
