/*
 * Singleton cash payment that can travel in a Parcel; it writes one marker int and restores the
 * same object rather than a copy.
 */
package co.teltarex.co.model

import android.os.Parcel
import android.os.Parcelable

object CashPayment : Payment(), Parcelable {

    override fun describeContents() = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(1)
    }

    @JvmField
    val CREATOR: Parcelable.Creator<CashPayment?> = object : Parcelable.Creator<CashPayment?> {
        // A nonzero marker gives back the singleton; zero yields null.
        override fun createFromParcel(`in`: Parcel) = if (`in`.readInt() != 0) CashPayment else null

        override fun newArray(size: Int): Array<CashPayment?> {
            return arrayOfNulls(size)
        }
    }
}
