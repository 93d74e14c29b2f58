/*
 * Each invocation fetches the group service from Service.get, keyed by the IGroupService class.
 */
package co.teltarex.co.fragment.feed.search

import co.teltarex.co.net.Service
import co.teltarex.co.net.abstract_.IGroupService

/**
 * Gets the group service.
 */
private object GroupServiceProvider : () -> IGroupService {
    override fun invoke() = Service.get(IGroupService::class.java)
}
