package co.teltarex.co.net.implementation

import co.teltarex.co.extension.enqueue
import co.teltarex.co.model.Category
import co.teltarex.co.model.Response
import co.teltarex.co.net.abstract_.ICategoryService
import co.teltarex.co.net.retrofit.RetrofitCategoryService

/**
 * Provides [ICategoryService] endpoints to read categories from [RetrofitCategoryService].
 */
class CategoryService(
    private val retrofitCategoryService: RetrofitCategoryService
) : ICategoryService {

    /** Returns a list of categories. */
    override fun getCategories(response: Response<in List<Category>>) {
        // Only the raw List class can be passed, since the element type is erased at runtime; this
        // token does not carry Category.
        enqueue(retrofitCategoryService.getCategories(), response, List::class.java)
    }
}
