/*
 * Account balance figures that can be passed between Android components as a Parcelable;
 * writeToParcel and CREATOR must keep the same field order.
 */
package co.teltarex.co.model

import android.os.Parcel
import android.os.Parcelable

data class Balance(
    val available: Double,
    val pending: Double,
    val isWithdrawPossible: Boolean,
    val accountNumber: String,
    val paperclipCredit: Double,
    val pendingTransactions: Int
) : Parcelable {

    override fun describeContents() = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeDouble(available)
        out.writeDouble(pending)
        // The flag is written as 1 or 0, and createFromParcel treats any nonzero int as true.
        out.writeInt(if (isWithdrawPossible) 1 else 0)
        out.writeString(accountNumber)
        out.writeDouble(paperclipCredit)
        out.writeInt(pendingTransactions)
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<Balance> = object : Parcelable.Creator<Balance> {
            // Reads values in exactly the order writeToParcel wrote them; readString()!! throws if
            // accountNumber arrives as null.
            override fun createFromParcel(`in`: Parcel) = Balance(
                `in`.readDouble(),
                `in`.readDouble(),
                `in`.readInt() != 0,
                `in`.readString()!!,
                `in`.readDouble(),
                `in`.readInt()
            )

            override fun newArray(size: Int): Array<Balance?> {
                return arrayOfNulls(size)
            }
        }
    }
}
