/*
 * Holds a postal address that can be passed between Android components as a Parcelable and marked
 * as a default. Two derived strings render it on one line or across three lines, and
 * hasSameContent compares two addresses by content. The Parcel constructor reads fields in exactly
 * the order writeToParcel writes them, so the two must change together.
 */
package co.teltarex.co.model

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import co.teltarex.co.model.interfaces.IDefault
import co.teltarex.co.model.interfaces.IHasId

@Keep
open class Address(override val id: String = "",
                   val fullName: String = "",
                   val addressLine1: String = "",
                   val addressLine2: String? = null,
                   val city: String = "",
                   val county: String = "",
                   val postCode: String = "",
                   val countryName: String? = null,
                   val countryCode: String = "",
                   override var isDefault: Boolean = false) : IHasId, IDefault, Parcelable {

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Address> = object : Parcelable.Creator<Address> {
            override fun createFromParcel(source: Parcel): Address = Address(source)
            override fun newArray(size: Int): Array<Address?> = arrayOfNulls(size)
        }
    }

    /**
     * One-line form that leaves out fullName, addressLine2, county and country: for example "1
     * High St", "Leeds" and "LS1" give "1 High St, Leeds, LS1".
     */
    val fullAddress: String
        get() = "$addressLine1, $city, $postCode"

    /**
     * Three-line form: name, then the street lines, then city and post code with no trailing
     * newline. listOfNotNull drops only a null addressLine2, so an empty one still leaves a
     * trailing ", " on the second line.
     */
    val formattedAddress: String
        get() {
        val stringBuilder = StringBuilder()
        stringBuilder.appendLine(fullName)
        stringBuilder.appendLine(listOfNotNull(addressLine1, addressLine2).joinToString(", "))
        stringBuilder.append(listOf(city, postCode).joinToString(", "))

        return stringBuilder.toString()
        }

    /**
     * Compares every field except id, county and isDefault, so a copy saved under a new id or
     * default flag still matches; a null argument never matches.
     */
    fun hasSameContent(address: Address?): Boolean {
        if (address == null) {
            return false
        }
        return address.fullName == fullName && address.addressLine1 == addressLine1 &&
                address.addressLine2 == addressLine2 && address.city == city &&
                address.postCode == postCode && address.countryName == countryName &&
                address.countryCode == countryCode
    }

    // Parcelable
    private constructor(source: Parcel) : this(
            source.readString()!!,
            source.readString()!!,
            source.readString()!!,
            source.readString(),
            source.readString()!!,
            source.readString()!!,
            source.readString()!!,
            source.readString(),
            source.readString()!!,
            source.readInt() != 0
    )

    override fun describeContents() = 0

    /**
     * isDefault is written as 1 or 0 because it is read back with readInt() != 0.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeString(fullName)
        dest.writeString(addressLine1)
        dest.writeString(addressLine2)
        dest.writeString(city)
        dest.writeString(county)
        dest.writeString(postCode)
        dest.writeString(countryName)
        dest.writeString(countryCode)
        dest.writeInt(if (isDefault) 1 else 0)
    }
}
