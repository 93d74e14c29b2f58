/*
 * Holds a set of search filter settings and passes them between Android components as a
 * Parcelable. writeToParcel and CREATOR share one Parcel layout: fields go in a fixed order, each
 * nullable field is preceded by an int flag of 1 or 0, and enums are stored by their names.
 * getFiltersCount reports how many filters are active. clone makes a copy through a Gson JSON
 * round trip. The nested enums supply display names and icons.
 */
package co.teltarex.co.model

import android.os.Parcel
import android.os.Parcelable
import co.teltarex.co.R
import co.teltarex.co.extension.stringFromResId
import co.teltarex.co.model.interfaces.IHasIcon
import co.teltarex.co.model.interfaces.IHasId
import co.teltarex.co.model.interfaces.IHasName
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName

/**
 * Every property has a default, so FilterParams() is an empty filter. Each instance evaluates the
 * ArrayList() default separately, so two default instances never share one list.
 */
data class FilterParams(var keyword: String = "",
                        var type: Type = Type.ITEMS,
                        var location: Location? = null,
                        var useCurrentLocation: Boolean = false,
                        var distance: Int? = null,
                        var category: Category? = null,
                        var priceMin: Float? = null,
                        var priceMax: Float? = null,
                        @SerializedName(value = "viewOnlyFreeItems")
                        var isFree: Boolean = false,
                        var conditionTypes: MutableList<Item.ConditionType> = ArrayList(),
                        var sortByItem: SortTypeItem = SortTypeItem.MOST_RECENT,
                        var privacyType: PrivacyType? = null,
                        var myUniOnly: Boolean = false) : Parcelable {

    companion object {
        @JvmField
        final val CREATOR = object : Parcelable.Creator<FilterParams> {
            override fun createFromParcel(parcel: Parcel): FilterParams {
                // Kotlin evaluates the arguments from left to right, so the reads here follow the
                // order in which writeToParcel writes. Any field added or moved on one side needs
                // the same change on the other, or every later value is read from the wrong
                // position.
                return FilterParams(parcel.readString(), Type.valueOf(parcel.readString()),
                        if (parcel.readInt() != 0) Location.CREATOR.createFromParcel(parcel) else null,
                        parcel.readInt() != 0,
                        if (parcel.readInt() != 0) parcel.readInt() else null,
                        if (parcel.readInt() != 0) Category.CREATOR.createFromParcel(parcel) else null,
                        if (parcel.readInt() != 0) parcel.readFloat() else null,
                        if (parcel.readInt() != 0) parcel.readFloat() else null,
                        parcel.readInt() != 0,
                        (1..parcel.readInt()).map { Item.ConditionType.valueOf(parcel.readString()) }.toMutableList(),
                        SortTypeItem.valueOf(parcel.readString()),
                        if (parcel.readInt() != 0) PrivacyType.valueOf(parcel.readString()) else null,
                        parcel.readInt() != 0)
            }

            override fun newArray(size: Int): Array<FilterParams?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * keyword, type, useCurrentLocation and sortByItem never add to the count, while each
     * condition type adds one. For example, a category, a priceMin of 10 and two condition types
     * give 4.
     */
    fun getFiltersCount(): Int {
        var count = 0
        if (location != null) count++
        if (distance != null) count++
        if (category != null) count++
        if (priceMin != null) count++
        if (priceMax != null) count++
        if (isFree) count++
        count += conditionTypes.size
        if (privacyType != null) count++
        if (myUniOnly) count++

        return count
    }

    /**
     * Gson builds new objects from the JSON, so the copy's list and nested objects are separate
     * from this instance's. isFree goes through the key viewOnlyFreeItems both ways.
     */
    fun clone(): FilterParams {
        val json = Gson().toJson(this, FilterParams::class.java)
        return Gson().fromJson(json, FilterParams::class.java)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(keyword)
        // Enums are written by name and read back with valueOf, so the name must match an existing
        // constant when the Parcel is read.
        dest.writeString(type.name)
        if (location != null) {
            dest.writeInt(1)
            // Nested objects write inline with flags 0 and are read back by their own CREATOR at
            // the same position.
            location!!.writeToParcel(dest, 0)
        } else {
            dest.writeInt(0)
        }
        dest.writeInt(if (useCurrentLocation) 1 else 0)
        if (distance != null) {
            dest.writeInt(1)
            dest.writeInt(distance!!)
        } else {
            dest.writeInt(0)
        }
        if (category != null) {
            dest.writeInt(1)
            category!!.writeToParcel(dest, 0)
        } else {
            dest.writeInt(0)
        }
        if (priceMin != null) {
            dest.writeInt(1)
            dest.writeFloat(priceMin!!)
        } else {
            dest.writeInt(0)
        }
        if (priceMax != null) {
            dest.writeInt(1)
            dest.writeFloat(priceMax!!)
        } else {
            dest.writeInt(0)
        }
        dest.writeInt(if (isFree) 1 else 0)
        // The size goes ahead of the names so the reader knows how many strings follow.
        dest.writeInt(conditionTypes.size)
        conditionTypes.forEach {
            dest.writeString(it.name)
        }
        dest.writeString(sortByItem.name)
        // privacyType has a presence flag because it is nullable, unlike sortByItem just above.
        if (privacyType != null) {
            dest.writeInt(1)
            dest.writeString(privacyType!!.name)
        } else {
            dest.writeInt(0)
        }
        dest.writeInt(if (myUniOnly) 1 else 0)
    }

    /**
     * Each named value is computed once when its constant is created, not on every read.
     */
    enum class Type : IHasName {
        ITEMS {
            override val named: String = stringFromResId(R.string.filter_type_item)
        },
        GROUPS {
            override val named: String = stringFromResId(R.string.filter_type_groups)
        },
        USERS {
            override val named: String = stringFromResId(R.string.filter_type_users)
        }
    }

    enum class ViewType : IHasId, IHasIcon, IHasName {
        GRID_VIEW {
            // The id is the ordinal as text, "0" for GRID_VIEW and "1" for LIST_VIEW, so
            // reordering the constants changes their ids.
            override val id: String = this.ordinal.toString()
            override val iconResourceId: Int = R.drawable.ic_grid_dark
            override val named: String = stringFromResId(R.string.view_type_grid)
        },
        LIST_VIEW {
            override val id: String = this.ordinal.toString()
            override val iconResourceId: Int = R.drawable.ic_list_dark
            override val named: String = stringFromResId(R.string.view_type_list)
        }
    }

    enum class PrivacyType : IHasName {
        PRIVATE {
            override val named: String = stringFromResId(R.string.filter_type_private)
        },
        PUBLIC {
            override val named: String = stringFromResId(R.string.filter_type_public)
        }
    }
}
