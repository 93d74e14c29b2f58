/*
 * Describes a deal with its texts, its advertiser and a click count, and makes it Parcelable. The
 * Parcel constructor reads the twelve values in the exact order writeToParcel writes them.
 * Nullable strings are written and read as they are. The advertiser is written inline through its
 * own writeToParcel and read back with Advertiser.CREATOR.
 */
package co.teltarex.co.model

import android.os.Parcel
import android.os.Parcelable

import co.teltarex.co.model.interfaces.IHasId

data class Deal(
    override val id: String,
    val name: String,
    val description: String,
    val imageUrl: String,
    val endDate: String?,
    val locationName: String?,
    val advertiserId: String,
    val affiliateCode: String?,
    val affiliateUrl: String,
    val clickedCount: Int,
    val advertiser: Advertiser,
    val deletedAt: String?
) : IHasId, Parcelable {
    /**
     * Only endDate, locationName, affiliateCode and deletedAt are read without !!, matching their
     * nullable types; any other null string throws here.
     */
    constructor(source: Parcel) : this(
            source.readString()!!,
            source.readString()!!,
            source.readString()!!,
            source.readString()!!,
            source.readString(),
            source.readString(),
            source.readString()!!,
            source.readString(),
            source.readString()!!,
            source.readInt(),
            Advertiser.CREATOR.createFromParcel(source),
            source.readString()
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        with(dest) {
            writeString(id)
            writeString(name)
            writeString(description)
            // The this@Deal qualifier makes explicit that the Deal's property is meant and not a
            // member of the dest receiver.
            writeString(this@Deal.imageUrl)
            writeString(this@Deal.endDate)
            writeString(this@Deal.locationName)
            writeString(advertiserId)
            writeString(affiliateCode)
            writeString(affiliateUrl)
            writeInt(clickedCount)
            // No presence flag is written, unlike optional objects elsewhere, because advertiser
            // is non-null and the constructor always reads it.
            advertiser.writeToParcel(this, 0)
            writeString(deletedAt)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Deal> = object : Parcelable.Creator<Deal> {
            override fun createFromParcel(source: Parcel): Deal = Deal(source)
            override fun newArray(size: Int): Array<Deal?> = arrayOfNulls(size)
        }
    }
}
