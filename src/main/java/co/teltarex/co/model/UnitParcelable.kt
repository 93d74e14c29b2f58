/*
 * Provides a Parcelable singleton with no data, whose parcel form is a single int marker.
 */
package co.teltarex.co.model

import android.os.Parcel
import android.os.Parcelable

/**
 * Unit parcelable: a singleton Parcelable that carries no data.
 */
object UnitParcelable : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Writes the non-zero marker that CREATOR reads back to return the singleton.
        parcel.writeInt(1)
    }

    @JvmField
    val CREATOR = object : Parcelable.Creator<UnitParcelable> {
        // A zero int yields null, and any other value yields the same singleton instance.
        override fun createFromParcel(parcel: Parcel): UnitParcelable? = if (parcel.readInt() == 0) null else UnitParcelable

        override fun newArray(size: Int): Array<UnitParcelable?> {
            return arrayOfNulls(size)
        }
    }

    override fun toString(): String {
        return "kotlin.UnitParcelable"
    }
}
