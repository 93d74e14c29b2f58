/*
 * Each invocation fetches the user service from Service.get, keyed by the IUserService class.
 */
package co.teltarex.co.fragment.feed.search

import co.teltarex.co.net.Service
import co.teltarex.co.net.abstract_.IUserService

/**
 * Gets the user service.
 */
private object UserServiceProvider : () -> IUserService {
    override fun invoke() = Service.get(IUserService::class.java)
}
