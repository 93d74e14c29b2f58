/*
 * Holds a credit's id, available value, code and expiry date as strings and a double, and makes it
 * Parcelable. The constructor reads exactly the four values writeToParcel writes, in the same
 * order: string, double, string, string.
 */
package co.teltarex.co.model

import android.os.Parcel
import android.os.Parcelable

import co.teltarex.co.model.interfaces.IHasId

data class Credit(
    override val id: String,
    val valueAvailable: Double,
    val code: String,
    val expiryDate: String
) : IHasId, Parcelable {
    /**
     * Each string read is asserted non-null with !!, so a parcel holding a null string here throws
     * instead of building a Credit.
     */
    constructor(source: Parcel) : this(
        source.readString()!!,
        source.readDouble(),
        source.readString()!!,
        source.readString()!!
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        with(dest) {
            writeString(id)
            writeDouble(valueAvailable)
            writeString(code)
            writeString(expiryDate)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Credit> = object : Parcelable.Creator<Credit> {
            override fun createFromParcel(source: Parcel): Credit = Credit(source)
            override fun newArray(size: Int): Array<Credit?> = arrayOfNulls(size)
        }
    }
}
