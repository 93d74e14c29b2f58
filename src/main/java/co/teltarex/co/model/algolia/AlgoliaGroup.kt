package co.teltarex.co.model.algolia

import co.teltarex.co.model.Group
import co.teltarex.co.model.Location

data class AlgoliaGroup(
    val id: String,
    val thumbnail: String,
    val name: String,
    val description: String?,
    val memberCount: Int,
    val isPrivate: Boolean,
    val isAdmin: Boolean,
    val isOwner: Boolean,
    val category: AlgoliaCategory,
    val location: Location
) : FromAlgoliaConvertible<Group> {

    override fun convertFromAlgolia(): Group {
        // The record carries one thumbnail, so it becomes a one-element array. public is the
        // negation of isPrivate. An unknown category id throws here.
        return Group(
            id,
            name,
            thumbnails = arrayOf(this.thumbnail),
            description = description,
            public = !isPrivate,
            memberCount = memberCount,
            isAdmin = isAdmin,
            newCategory = category.convertFromAlgolia(),
            location = location
        )
    }
}
