/*
 * CountedGroups is counted data whose list is read from the "groups" key.
 */
package co.teltarex.co.model

import com.google.gson.annotations.SerializedName

class CountedGroups: CountedData<Group>() {
    @SerializedName("groups")
    override var data: List<Group> = listOf()
}
