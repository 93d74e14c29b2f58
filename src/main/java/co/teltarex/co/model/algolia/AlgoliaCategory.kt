/*
 * Converts a search category record into a Category by its id, throwing when getCategory returns
 * null.
 */
package co.teltarex.co.model.algolia

import co.teltarex.co.model.Category

data class AlgoliaCategory(
    val id: String,
    val name: String
) : FromAlgoliaConvertible<Category> {
    override fun convertFromAlgolia(): Category {
        return Category.getCategory(id)!!
    }
}
