/*
 * Holds one item record as read from the search index and turns it into the app's Item. Gson fills
 * the fields, and the seller id arrives under the JSON key sellerId but is stored as userId.
 * Conversion also resolves the nested category, so it fails when that category lookup returns
 * null.
 */
package co.teltarex.co.model.algolia

import co.teltarex.co.model.Item
import co.teltarex.co.model.Location
import com.google.gson.annotations.SerializedName

data class AlgoliaItem(
    val id: String,
    val shortToken: String,
    val thumbnail: String,
    val name: String,
    val description: String,
    val price: Double,
    val isFavourite: Boolean,
    val isFree: Boolean,
    val isFeatured: Boolean,
    val isNew: Boolean,
    @SerializedName("sellerId") val userId: String,
    val conditionId: Int,
    val created: String,

    val category: AlgoliaCategory,

    val location: Location
) : FromAlgoliaConvertible<Item> {

    /**
     * Apart from the thumbnail, each value passes through unchanged, with conditionId handed to
     * Item as conditionType.
     */
    override fun convertFromAlgolia(): Item {
        // The single thumbnail fills both thumbnails and images, giving two one-element
        // lists with the same URL. Category conversion throws if its id is unknown.
        return Item(
            id,
            thumbnails = listOf(thumbnail),
            images = listOf(thumbnail),
            isNew = isNew,
            isFree = isFree,
            isFavourite = isFavourite,
            name = name,
            description = description,
            price = price,
            conditionType = conditionId,
            shortToken = shortToken,
            newCategory = category.convertFromAlgolia(),
            created = created,
            userId = userId
        )
    }

}
