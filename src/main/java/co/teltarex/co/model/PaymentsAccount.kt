/*
 * Holds a payments account's identity details and its identity-proof verification status. All
 * eight constructor fields are parcelled in declaration order. The raw status string is private
 * and is exposed through identityProofStatus, which turns it into an enum.
 */
package co.teltarex.co.model

import android.os.Parcel
import android.os.Parcelable
import co.teltarex.co.extension.toEnum
import com.google.gson.annotations.SerializedName

class PaymentsAccount(
    val id: String,
    val firstName: String,
    val lastName: String,
    val birthDate: String,
    val nationality: String,
    val countryOfResidence: String,
    @SerializedName("kycStatusIdentityProofRefusedReasonMessage")
    var identityProofRefusedReason: String?,
    private var kycStatusIdentityProof: String?
) : Parcelable {

  enum class IdentityProofStatus {
    Pending, Verified, Refused, None
  }

  var identityProofStatus
    get() = kycStatusIdentityProof?.toEnum(IdentityProofStatus::class) ?: IdentityProofStatus.None
    set(value) { kycStatusIdentityProof = value.name }

  override fun describeContents() = 0

  override fun writeToParcel(dest: Parcel, flags: Int) {
    with(dest) {
      writeString(id)
      writeString(firstName)
      writeString(lastName)
      writeString(birthDate)
      writeString(nationality)
      writeString(countryOfResidence)
      writeString(identityProofRefusedReason)
      writeString(kycStatusIdentityProof)
    }
  }

  companion object CREATOR : Parcelable.Creator<PaymentsAccount> {
    override fun createFromParcel(source: Parcel) = source.run {
      PaymentsAccount(
          readString(),
          readString(),
          readString(),
          readString(),
          readString(),
          readString(),
          readString(),
          readString()
      )
    }
    override fun newArray(size: Int): Array<PaymentsAccount?> = arrayOfNulls(size)

  }

}
