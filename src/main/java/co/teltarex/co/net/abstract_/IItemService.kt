/*
 * Declares item calls: creating, editing, deleting and reporting items, fetching single items,
 * deals, featured and similar items, searching, and setting favourite or sold state. Creating an
 * item yields the IdAndShortTokenWrapper type nested in the ItemService implementation class, so
 * this interface depends on that class.
 */
package co.teltarex.co.net.abstract_

import co.teltarex.co.model.Deal
import co.teltarex.co.model.FilterParams
import co.teltarex.co.model.Item
import co.teltarex.co.model.NewItem
import co.teltarex.co.model.Report
import co.teltarex.co.model.Response
import co.teltarex.co.model.algolia.AlgoliaSearchAllResult
import co.teltarex.co.net.implementation.ItemService

interface IItemService: IService {

    fun addItem(newItem: NewItem, response: Response<ItemService.IdAndShortTokenWrapper>)
    fun deleteItem(itemId: String, response: Response<Unit>)
    /**
     * Images travel as a separate list of strings next to the item, and the response's type
     * argument is Item.
     */
    fun editItem(item: Item, images: List<String>, response: Response<Item>)
    fun getDeal(dealId: String, response: Response<Deal>)
    fun getFeaturedItems(limit: Int, response: Response<List<Item>>)
    fun getItem(itemId: String, response: Response<Item>)
    fun getSimilarItems(itemId: String, skip: Int, limit: Int, response: Response<List<Item>>)
    fun markAsSold(itemId: String, response: Response<Unit>)
    fun reportItem(itemId: String, reason: Report.Item, response: Response<Unit>)
    fun searchAll(keyword: String, limit: Int, myUniversity: Boolean, response: Response<AlgoliaSearchAllResult>)
    fun searchForItems(keyword: String, skip: Int, limit: Int, params: FilterParams, response: Response<List<Item>>)
    fun setFavourite(favourite: Boolean, itemId: String, response: Response<Unit>)
}
