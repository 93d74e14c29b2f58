/*
 * Holds a mutable named coordinate pair that can pass through an Android Parcel: writeToParcel
 * stores latitude, longitude and then name, and CREATOR rebuilds an instance by reading them back
 * in that same order.
 */
package co.teltarex.co.model

import android.os.Parcel
import android.os.Parcelable

data class Location(var latitude: Float = 0.0f, var longitude: Float = 0.0f, var name: String? = null) : Parcelable {

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Location> = object : Parcelable.Creator<Location> {
            override fun createFromParcel(parcel: Parcel) = Location(parcel)
            override fun newArray(size: Int): Array<Location?> = arrayOfNulls(size)
        }

        /**
         * The getter builds a new instance on every read, so changing one returned copy never
         * alters the next.
         */
        val DEFAULT_LOCATION: Location
            get() = Location(51.509865F, -0.118092F, "London, UK")
    }

    private constructor(parcel: Parcel) : this() {
        latitude = parcel.readFloat()
        longitude = parcel.readFloat()
        name = parcel.readString()
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeFloat(latitude)
        dest.writeFloat(longitude)
        dest.writeString(name)
    }
}
