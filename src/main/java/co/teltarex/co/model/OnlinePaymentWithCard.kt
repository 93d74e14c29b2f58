/*
 * Moves a card payment, with an optional selected credit, through a Parcel. The card's fields are
 * written first, then an int flag, and then the credit only when one is present.
 */
package co.teltarex.co.model

import android.os.Parcel
import android.os.Parcelable

data class OnlinePaymentWithCard(val card: PaymentCard, val selectedCredit: SelectedCredit?) : OnlinePayment() {

  override fun describeContents() = 0

  override fun writeToParcel(dest: Parcel, flags: Int) {
    card.writeToParcel(dest, 0)
    // presence flag for the optional credit
    if( selectedCredit != null ) {
      dest.writeInt(1)
      selectedCredit.writeToParcel(dest, 0)
    } else {
      dest.writeInt(0)
    }
  }

  companion object CREATOR : Parcelable.Creator<OnlinePaymentWithCard> {
    override fun createFromParcel(source: Parcel) = OnlinePaymentWithCard(
        PaymentCard.createFromParcel(source),
        if( source.readInt() != 0 ) SelectedCredit.createFromParcel(source) else null
    )

    override fun newArray(size: Int): Array<OnlinePaymentWithCard?> = arrayOfNulls(size)
  }
}
