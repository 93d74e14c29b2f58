/*
 * Declares one Retrofit call that posts a token as a form field and expects a Result wrapping
 * UserLogin.
 */
package co.teltarex.co.net.retrofit

import co.teltarex.co.model.UserLogin
import co.teltarex.co.net.Result
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface RetrofitAuthService {
    @FormUrlEncoded
    @POST("users/getApiToken")
    fun resetToken(@Field("token") token: String): Call<Result<UserLogin>>
}
