/*
 * Holds a reported user's name, picture URL and reason code, and uses userId as its IHasId id.
 */
package co.teltarex.co.model

import co.teltarex.co.model.interfaces.IHasId

data class ReportedUser(val userId:String,val name:String,val pictureUrl:String,val reason:Int) : IHasId {
    override val id: String
        get() = userId
}
