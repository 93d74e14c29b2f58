/*
 * Declares two Retrofit endpoints, both wrapped in Result: a form post requesting a university by
 * name, and a GET listing universities.
 */
package co.teltarex.co.net.retrofit

import co.teltarex.co.model.University
import co.teltarex.co.net.Result
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST

interface RetrofitPartnersService {
    @FormUrlEncoded
    @POST("universityRequests")
    fun requestMarketplace(@Field("name") university: String): Call<Result<Unit>>


    @GET("universities")
    fun getUniversities(): Call<Result<List<University>>>
}
