/*
 * Declares one Retrofit GET call that returns a Result wrapping a list of Category objects.
 */
package co.teltarex.co.net.retrofit

import co.teltarex.co.model.Category
import co.teltarex.co.net.Result
import retrofit2.Call
import retrofit2.http.GET

interface RetrofitCategoryService {
    @GET("categories/tree")
    fun getCategories(): Call<Result<List<Category>>>
}
