/*
 * Country is a parcelable country entry: its shortcode serves as its id and its name as its
 * display name, and the isDefault flag can change after it is built. It is written to a parcel as
 * shortcode, then name, then isDefault as an int, and `CREATOR` reads the fields back in that same
 * order.
 */
package co.teltarex.co.model

import android.os.Parcel
import android.os.Parcelable
import co.teltarex.co.model.interfaces.IHasId
import co.teltarex.co.model.interfaces.IHasName

class Country(
    val shortcode: String,
    val name: String,
    var isDefault: Boolean
) : Parcelable, IHasId, IHasName {

    override val named: String
        get() = name

    override val id: String
        get() = shortcode

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(shortcode)
        parcel.writeString(name)
        // The boolean is stored as 1 or 0, and any nonzero int reads back as true.
        parcel.writeInt(if (isDefault) 1 else 0)
    }

    override fun describeContents(): Int = 0

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<Country> = object : Parcelable.Creator<Country> {
            override fun createFromParcel(parcel: Parcel): Country {
                return Country(
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readInt() != 0
                )
            }

            override fun newArray(size: Int): Array<Country?> {
                return arrayOfNulls(size)
            }
        }
    }
}
