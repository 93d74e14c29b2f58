/*
 * Models a feed as an ID plus sections parsed from JSON, each turning its raw type string into an
 * enum and optionally its query parameters into a filter.
 */
package co.teltarex.co.model

import co.teltarex.co.extension.toEnum
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.annotations.SerializedName

data class FeedConfiguration(
    val id: String,
    val sections: Array<Section>
) {

    data class Section(
        @SerializedName("type")
        private val typeStr: String,
        val data: Data
    ) {

        val type: Type
            get() {
                // When toEnum yields null the section reads as UNSUPPORTED, so type is never null.
                return typeStr.toEnum(Type::class) ?: Type.UNSUPPORTED
            }

        val filter: FilterParams?
            get() {
                // Any exception while parsing the query parameters makes the whole filter null.
                val filterParams = try {
                    Gson().fromJson(data.queryParameters, FilterParams::class.java)
                } catch (e: Exception) {
                    return null
                }
                // newCategoryId, when present in a JSON object and not JSON null, is resolved
                // through Category.getCategory and replaces the parsed category.
                data.queryParameters?.takeIf { it.isJsonObject }?.asJsonObject
                    ?.get("newCategoryId")?.takeIf { !it.isJsonNull }?.asString?.let {
                    val category = Category.getCategory(it)
                    filterParams.category = category
                }

                // Only ITEMS and GROUPS sections produce a filter; every other section type
                // returns null.
                when (type) {
                    Type.ITEMS -> filterParams?.type = FilterParams.Type.ITEMS
                    Type.GROUPS -> filterParams?.type = FilterParams.Type.GROUPS
                    else -> return null
                }
                return filterParams
            }

        enum class Type {
            ITEMS,
            GROUPS,
            DEALS,
            CATEGORIES,
            UNSUPPORTED
        }

        data class Data(
            val title: String,
            val count: Int,
            val viewAll: Boolean,
            val query: String,
            val queryParameters: JsonElement?
        )
    }
}
