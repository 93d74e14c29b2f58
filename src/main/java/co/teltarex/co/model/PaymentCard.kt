/*
 * Models a saved payment card and moves it through a Parcel field by field. The nested Type enum
 * maps the free-text provider to a display name and an icon. writeToParcel and createFromParcel
 * must keep the same field order, because position, not name, ties each written value to its
 * constructor parameter.
 */
package co.teltarex.co.model

import android.os.Parcel
import android.os.Parcelable
import co.teltarex.co.R
import co.teltarex.co.extension.stringFromResId
import co.teltarex.co.model.interfaces.IDefault
import co.teltarex.co.model.interfaces.IHasIcon
import co.teltarex.co.model.interfaces.IHasId
import co.teltarex.co.model.interfaces.IHasName

class PaymentCard(
    override val id: String,
    val last4Digits: String,
    val expirationDate: String,
    val provider: String,
    val type: String,
    val address: Address,
    override var isDefault: Boolean,
    var cardNumber: String?,
    var name: String?,
    var cvc: String?
) : Parcelable, IHasId, IDefault {

  enum class Type : IHasName, IHasIcon {
    Visa {
      override val named get() = stringFromResId(R.string.card_visa_name)
      override val iconResourceId get() = R.drawable.ic_visa
    },
    Mastercard {
      override val named get() = stringFromResId(R.string.card_mastercard_name)
      override val iconResourceId get() = R.drawable.ic_mastercard
    },
    Other {
      override val named get() = stringFromResId(R.string.card_other_name)
      override val iconResourceId get() = R.drawable.ic_payment_card
    };

    companion object {
      /**
       * Runs a case-insensitive substring match, checked in order. For example, "VISA Debit" gives
       * Visa, while "Amex" matches neither branch and gives Other.
       */
      fun fromString(string: String) = when( true ) {
        string.contains("visa", true) -> Visa
        string.contains("mastercard", true) -> Mastercard
        else -> Other
      }
    }
  }

  /**
   * This is derived from provider, not from type, and is recomputed on every read.
   */
  val typeEnum get() = Type.fromString(provider)

  override fun describeContents() = 0

  override fun writeToParcel(dest: Parcel, flags: Int) {
    with(dest) {
      writeString(id)
      writeString(last4Digits)
      writeString(expirationDate)
      writeString(provider)
      writeString(type)
      writeParcelable(address, flags)
      // The Boolean is stored as an int, with 1 for true. It is read back as true whenever the int
      // is nonzero.
      writeInt(if(isDefault) 1 else 0)
      writeString(cardNumber)
      writeString(name)
      writeString(cvc)
    }
  }

  companion object CREATOR : Parcelable.Creator<PaymentCard> {
    override fun createFromParcel(source: Parcel): PaymentCard {

      return source.run {
        PaymentCard(
            readString(),
            readString(),
            readString(),
            readString(),
            readString(),
            readParcelable(PaymentCard::class.java.classLoader),
            readInt() != 0,
            readString(),
            readString(),
            readString())
      }
    }

    override fun newArray(size: Int): Array<PaymentCard?> = arrayOfNulls(size)
  }

}
