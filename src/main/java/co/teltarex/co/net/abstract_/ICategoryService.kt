/*
 * Declares the single call that fetches all categories.
 */
package co.teltarex.co.net.abstract_

import co.teltarex.co.model.Category
import co.teltarex.co.model.Response

interface ICategoryService: IService {

    fun getCategories(response: Response<List<Category>>)
}
