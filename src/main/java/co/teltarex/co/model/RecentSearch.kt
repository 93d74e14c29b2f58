/*
 * A saved search whose id defaults to its filter keyword.
 */
package co.teltarex.co.model

import co.teltarex.co.model.interfaces.IHasId

data class RecentSearch (
    val filterParams: FilterParams,
    override val id: String = filterParams.keyword
): IHasId
