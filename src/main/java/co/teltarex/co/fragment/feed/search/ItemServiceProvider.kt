/*
 * Each invocation fetches the item service from Service.get, keyed by the IItemService class.
 */
package co.teltarex.co.fragment.feed.search

import co.teltarex.co.net.Service
import co.teltarex.co.net.abstract_.IItemService

/**
 * Gets the item service.
 */
private object ItemServiceProvider : () -> IItemService {
    override fun invoke() = Service.get(IItemService::class.java)
}
