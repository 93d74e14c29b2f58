/*
 * Supplies the user service by calling Service.get on each invocation.
 */
package co.teltarex.co.fragment.item

import co.teltarex.co.net.Service
import co.teltarex.co.net.abstract_.IUserService

object UserServiceProvider : () -> IUserService {

    override fun invoke(): IUserService {
        return Service.get(IUserService::class.java)
    }
}
