/*
 * Holds one address lookup result as a Parcelable search result, with the suggestion text serving
 * as both id and name. All eight fields are strings, written and read in the same order.
 */
package co.teltarex.co.model

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import co.teltarex.co.model.interfaces.ISearchResult

@Keep
data class AddressSuggestion(val suggestion: String,
                             val addressLine1: String,
                             val addressLine2: String,
                             val city: String,
                             val county: String,
                             val country: String,
                             val countryCode: String,
                             var postCode: String) : Parcelable, ISearchResult {
    /**
     * Reads the eight strings in writeToParcel's order and asserts that each is non-null, so a
     * parcel holding null in any slot throws here.
     */
    private constructor(source: Parcel) : this(
            source.readString()!!,
            source.readString()!!,
            source.readString()!!,
            source.readString()!!,
            source.readString()!!,
            source.readString()!!,
            source.readString()!!,
            source.readString()!!
    )

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AddressSuggestion> = object : Parcelable.Creator<AddressSuggestion> {
            override fun createFromParcel(source: Parcel): AddressSuggestion = AddressSuggestion(source)
            override fun newArray(size: Int): Array<AddressSuggestion?> = arrayOfNulls(size)
        }
    }

    /**
     * Both id and name return suggestion, so two results with the same text share an id even if
     * their other fields differ.
     */
    override val id: String
        get() = suggestion

    override val name: String
        get() = suggestion

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(suggestion)
        writeString(addressLine1)
        writeString(addressLine2)
        writeString(city)
        writeString(county)
        writeString(country)
        writeString(countryCode)
        writeString(postCode)
    }
}
