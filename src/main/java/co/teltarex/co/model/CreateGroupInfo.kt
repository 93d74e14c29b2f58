/*
 * Carries the input for creating a group (name, public flag, image cache key, and optional
 * category and location) and flattens it into an Android Parcel. writeToParcel and the Parcel
 * constructor must handle fields in the same order. Each optional object is preceded by an int
 * flag, 1 when present and 0 when absent, so the reader knows whether a nested object follows.
 */
package co.teltarex.co.model

import android.os.Parcel
import android.os.Parcelable

data class CreateGroupInfo(var name: String = "", var `public`: Boolean = false,
                           var imageCacheKey: String = "", var category: Category? = null,
                           var location: Location? = null)
    : Parcelable {
    /**
     * Reads in the order writeToParcel writes. takeIf turns a 0 flag into null so the nested
     * creator is skipped, and a nonzero flag leads to the nested object being read.
     */
    constructor(source: Parcel) : this(
            source.readString()!!,
            0 != source.readInt(),
            source.readString()!!,
            source.readInt().takeIf { i-> i != 0 }?.let { Category.CREATOR.createFromParcel(source) },
            source.readInt().takeIf { i-> i != 0 }?.let { Location.CREATOR.createFromParcel(source) }
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        with(dest) {
            writeString(name)
            // Parcel stores the Boolean as an int, 1 for true and 0 for false; the constructor
            // maps any nonzero value back to true.
            writeInt((if (`public`) 1 else 0))
            writeString(imageCacheKey)
            // Inside apply, writeInt resolves to dest and writeToParcel resolves to category, so a
            // present category writes 1 followed by its fields.
            category?.apply {
                writeInt(1)
                writeToParcel(
                    dest,
                    0
                )
            } ?: writeInt(0)
            if (location != null) {
                writeInt(1)
                location?.writeToParcel(this, 0)
            } else {
                writeInt(0)
            }
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CreateGroupInfo> = object : Parcelable.Creator<CreateGroupInfo> {
            override fun createFromParcel(source: Parcel): CreateGroupInfo = CreateGroupInfo(source)
            override fun newArray(size: Int): Array<CreateGroupInfo?> = arrayOfNulls(size)
        }
    }
}
