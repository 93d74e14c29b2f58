package co.teltarex.co.net.abstract_

import co.teltarex.co.model.Response
import co.teltarex.co.model.User

interface IUserService: IService {

    fun updatePushNotifToken(pushNotifToken: String, response: Response<Unit>)
    /**
     * getUserInfo yields User.Info. getUserProfile yields a full User that may be null.
     */
    fun getUserInfo(userId: String, full: Boolean, response: Response<User.Info>)
    fun getUserProfile(userId: String, full: Boolean, response: Response<User?>)
}
