/*
 * CountedData is a page of id-bearing items plus the full total count.
 */
package co.teltarex.co.model

import co.teltarex.co.model.interfaces.IHasId

open class CountedData<out TListItem : IHasId> {
    var total : Int = 0

    open var data : List<@UnsafeVariance TListItem> = listOf()
}
