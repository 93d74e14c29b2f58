/*
 * Carries an available-credit amount and a list of Credit entries, and sums their available values
 * on demand. It is written to a Parcel as a double, a count, and then each Credit in order, and
 * createFromParcel reads these back in that same order.
 */
package co.teltarex.co.model

import android.os.Parcel
import android.os.Parcelable

data class SelectedCredit(val availableCredit: Double, val credits: List<Credit>) : Parcelable {

    /**
     * Recomputed on each read by adding every valueAvailable; an empty list gives 0.0, and credits
     * of 2.5 and 1.5 give 4.0.
     */
    val value: Double
        get() {
            var value: Double = 0.0
            credits.forEach {
                value += it.valueAvailable
            }

            return value
        }

    companion object CREATOR : Parcelable.Creator<SelectedCredit> {
        /**
         * Reads the double, then the count, then that many Credit entries, mirroring
         * writeToParcel; changing either order breaks the other.
         */
        override fun createFromParcel(parcel: Parcel) =
                SelectedCredit(parcel.readDouble(), parcel.readInt().let { count ->
                    ArrayList<Credit>(count).apply {
                        for (i in 0 until count){
                            add(Credit.CREATOR.createFromParcel(parcel))
                        }
                    }
                })

        override fun newArray(size: Int): Array<SelectedCredit?> {
          return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeDouble(availableCredit)
        // The size is written before the items so the reader knows how many Credit entries follow.
        parcel.writeInt(credits.size)
        credits.forEach {
            it.writeToParcel(parcel,0)
        }
    }

}
