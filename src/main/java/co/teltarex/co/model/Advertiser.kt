/*
 * Holds an advertiser's id, name and optional logo URL, and passes them through a Parcel in a
 * fixed field order.
 */
package co.teltarex.co.model

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import co.teltarex.co.model.interfaces.IHasId

@Keep
data class Advertiser(override val id: String,
                      val name: String,
                      val logoUrl: String?) : IHasId, Parcelable {
    /**
     * Reads in the same order that writeToParcel writes. id and name must be present, while a null
     * logoUrl is read back as null.
     */
    private constructor(source: Parcel) : this(
            source.readString()!!,
            source.readString()!!,
            source.readString()
    )

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Advertiser> = object : Parcelable.Creator<Advertiser> {
            override fun createFromParcel(source: Parcel): Advertiser = Advertiser(source)
            override fun newArray(size: Int): Array<Advertiser?> = arrayOfNulls(size)
        }
    }

    override fun describeContents() = 0

    /**
     * with(dest) lets the writes omit the receiver, and the block's Unit result satisfies the
     * override's return type.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(id)
        writeString(name)
        writeString(logoUrl)
    }
}
