/*
 * Lists three sort orders. Each has a string id and a display name taken from a string resource,
 * and serves both IHasId and IHasName.
 */
package co.teltarex.co.model

import co.teltarex.co.R
import co.teltarex.co.extension.stringFromResId
import co.teltarex.co.model.interfaces.IHasId
import co.teltarex.co.model.interfaces.IHasName

enum class SortTypeItem : IHasId,IHasName {
    MOST_RECENT{
        override val id: String = "1"
        // The initializer runs once, when the enum class is initialized, so named is not looked up
        // again on each access.
        override val named: String = stringFromResId(R.string.filters_fragment_sort_recent)
    },
    PRICE_HIGH{
        override val id: String = "3"
        override val named: String = stringFromResId(R.string.filters_fragment_sort_price_high)
    },
    PRICE_LOW{
        override val id: String = "4"
        override val named: String = stringFromResId(R.string.filters_fragment_sort_price_low)
    }
}
