/*
 * CountedItems is counted data whose list is read from the "items" key.
 */
package co.teltarex.co.model

import com.google.gson.annotations.SerializedName

class CountedItems: CountedData<Item>() {
    @SerializedName("items")
    override var data: List<Item> = listOf()
}
