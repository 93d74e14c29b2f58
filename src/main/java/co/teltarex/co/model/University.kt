/*
 * Describes a university as a Parcelize-generated Parcelable search result with empty-string
 * defaults. It also nests the year-of-study choices, whose ids and display names come from the
 * enum itself.
 */
package co.teltarex.co.model

import android.os.Parcelable
import co.teltarex.co.R
import co.teltarex.co.extension.stringFromResId
import co.teltarex.co.model.interfaces.IHasId
import co.teltarex.co.model.interfaces.IHasName
import co.teltarex.co.model.interfaces.ISearchResult
import kotlinx.android.parcel.Parcelize

@Parcelize
data class University (
    override val id: String = "",
    override val name: String = "",
    val shortName: String = "",
    val logoUrl: String? = null
): ISearchResult, Parcelable {

    /**
     * Order matters because id is the ordinal: FourthPlus is "0", First "1", Second "2" and Third
     * "3", so reordering entries changes every id.
     */
    enum class YearOfStudy : IHasId, IHasName {
        FourthPlus {
            // Each label is looked up once, when its enum constant is initialized.
            override val named = stringFromResId(R.string.uni_year_fourth_plus)
        },
        First {
            override val named = stringFromResId(R.string.uni_year_first)
        },
        Second {
            override val named = stringFromResId(R.string.uni_year_second)
        },
        Third {
            override val named = stringFromResId(R.string.uni_year_third)
        };

        override val id get() = this.ordinal.toString()
    }

}
