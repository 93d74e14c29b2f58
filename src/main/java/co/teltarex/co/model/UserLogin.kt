/*
 * Represents a logged-in user with an api token and an optional payments account, and moves it
 * through a Parcel with hand-written code. writeToParcel and createFromParcel must handle the
 * fields in exactly the same order. That order is four strings, the location, a boolean int, a
 * flagged university, a boolean int, the token string and a flagged payments account.
 */
package co.teltarex.co.model

import android.os.Parcel
import android.os.Parcelable
import kotlinx.parcelize.parcelableCreator

class UserLogin(
    override var userId: String,
    override var name: String,
    override var nickname: String,
    override var pictureUrl: String,
    override var location: Location,
    override var isNewAccount: Boolean,
    override var university: University?,
    override var customUniversity: Boolean,
    var api_token: String,
    var paymentsAccount: PaymentsAccount?
) : UserAbs(), Parcelable
{
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(userId)
        dest.writeString(name)
        dest.writeString(nickname)
        dest.writeString(pictureUrl)
        location.writeToParcel(dest, 0)
        dest.writeInt(if (isNewAccount) 1 else 0)
        // Each nullable parcelable is preceded by 1 when present and 0 when absent, so the reader
        // knows whether to consume a nested object.
        val university: Parcelable? = university
        if (university != null) {
            dest.writeInt(1)
            university.writeToParcel(dest, 0)
        } else {
            dest.writeInt(0)
        }
        dest.writeInt(if (customUniversity) 1 else 0)
        dest.writeString(api_token)
        val paymentsAccount: Parcelable? = paymentsAccount
        if (paymentsAccount != null) {
            dest.writeInt(1)
            paymentsAccount.writeToParcel(dest, 0)
        } else {
            dest.writeInt(0)
        }
    }
    override fun describeContents(): Int {
        return 0
    }
    companion object CREATOR : Parcelable.Creator<UserLogin> {
        override fun createFromParcel(parcel: Parcel): UserLogin {
            // Each readString is asserted non-null, so a null string slot throws. University is
            // read through the Parcelize-generated creator, matching its writeToParcel call above.
            return UserLogin(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                Location.CREATOR.createFromParcel(parcel),
                parcel.readInt() != 0,
                if (parcel.readInt() != 0) parcelableCreator<University>().createFromParcel(parcel) else null,
                parcel.readInt() != 0,
                parcel.readString()!!,
                if (parcel.readInt() != 0) PaymentsAccount.CREATOR.createFromParcel(parcel) else null
                )
        }

        override fun newArray(size: Int): Array<UserLogin?> {
            return arrayOfNulls(size)
        }
    }
}
