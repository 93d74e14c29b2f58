/*
 * Wraps a selected credit as an online payment. Its parcel form is exactly the credit's own
 * fields, with no flag or extra data around them.
 */
package co.teltarex.co.model

import android.os.Parcel
import android.os.Parcelable

data class OnlinePaymentWithCredit(val selectedCredit: SelectedCredit) : OnlinePayment() {

  override fun describeContents() = 0

  override fun writeToParcel(dest: Parcel, flags: Int) {
    selectedCredit.writeToParcel(dest, 0)
  }

  companion object CREATOR : Parcelable.Creator<OnlinePaymentWithCredit> {
    override fun createFromParcel(source: Parcel) = OnlinePaymentWithCredit(SelectedCredit.createFromParcel(source))
    override fun newArray(size: Int): Array<OnlinePaymentWithCredit?> = arrayOfNulls(size)
  }
}
