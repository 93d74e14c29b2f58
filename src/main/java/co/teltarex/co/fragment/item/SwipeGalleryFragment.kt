/*
 * Gallery over a plain list of image URLs with no navigation callbacks. Param holds the urls and
 * the starting index and parcels them as a string list followed by an int.
 */
package co.teltarex.co.fragment.item

import android.os.Parcel
import android.os.Parcelable
import co.teltarex.co.fragment.base.NoNavigable

class SwipeGalleryFragment : GalleryFragment<NoNavigable, SwipeGalleryFragment.Param>() {
    class Param(override val urls: List<String>, override val index: Int) : GalleryFragment.Param() {
        companion object {
            @JvmField val CREATOR = object: Parcelable.Creator<Param> {
                override fun createFromParcel(parcel: Parcel): Param {
                    // The read order (list, then index) must match writeToParcel below.
                    return Param(parcel.createStringArrayList(), parcel.readInt())
                }

                override fun newArray(size: Int): Array<Param?> {
                    return arrayOfNulls(size)
                }
            }
        }

        override fun describeContents() = 0

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeStringList(urls)
            parcel.writeInt(index)
        }
    }
}
