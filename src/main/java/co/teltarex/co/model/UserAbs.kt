/*
 * Declares the mutable profile fields that each Parcelable user type must provide, leaving the
 * parcel logic to subclasses.
 */
package co.teltarex.co.model

import android.os.Parcelable

abstract class UserAbs : Parcelable {
    abstract var userId: String
    abstract var name: String
    abstract var nickname: String
    abstract var pictureUrl: String
    abstract var location: Location
    abstract var isNewAccount: Boolean
    abstract var university: University?
    abstract var customUniversity: Boolean
}
