/*
 * Shows the screen where the user picks a payment method during buy-now checkout, with a close
 * button and a step indicator taken from Param.progress. Setup, edit taps and back presses are all
 * forwarded to the host through Navigable. That lets the host fill in or change the screen's
 * content while this fragment sets only the title and action bar.
 */
package co.teltarex.co.fragment.payments.payment

import android.os.Parcel
import android.os.Parcelable
import co.teltarex.co.R
import co.teltarex.co.extension.stringFromResId
import co.teltarex.co.fragment.base.INavigable
import co.teltarex.co.fragment.payments.ContentFragment
import co.teltarex.co.view.ActionBarParams

class BuyNowPaymentChooseMethodFragment : ContentFragment<BuyNowPaymentChooseMethodFragment.Navigable, BuyNowPaymentChooseMethodFragment.Param>() {

    interface Navigable: INavigable {
        fun buyNowPaymentChooseMethodFragmentOnSetup(fragment: BuyNowPaymentChooseMethodFragment)
        fun buyNowPaymentChooseMethodFragmentOnEdit(fragment: BuyNowPaymentChooseMethodFragment)
        fun buyNowPaymentChooseMethodFragmentOnBack(fragment: BuyNowPaymentChooseMethodFragment)
    }

    /**
     * Built lazily when first read. If no Param was given, progress is null.
     */
    override val actionBarParams by lazy {
        ActionBarParams(
            progress = param?.progress,
            leftButton = ActionBarParams.Image.createClose()
        )
    }

    /**
     * Kotlin's Pair is Serializable, so progress is written and read as a single serialized
     * object. The order of the two numbers is kept.
     */
    data class Param(
        val progress: Pair<Int, Int>
    ): Parcelable {
        constructor(parcel: Parcel) : this(
            parcel.readSerializable() as Pair<Int, Int>
        ) {
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeSerializable(progress)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<Param> {
            override fun createFromParcel(parcel: Parcel): Param {
                return Param(parcel)
            }

            override fun newArray(size: Int): Array<Param?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun setupUI() {
        super.setupUI()
        title = R.string.buy_now_payment_title.stringFromResId()
        // The host is told after the title is set, so anything it changes in setup is applied on
        // top of this fragment's setup.
        navigable.buyNowPaymentChooseMethodFragmentOnSetup(this)
        setEdit {
            navigable.buyNowPaymentChooseMethodFragmentOnEdit(this)
        }
    }

    override fun handleBackPress(): Boolean {
        navigable.buyNowPaymentChooseMethodFragmentOnBack(this)
        // Always returns true after handing the back press to the host, which then decides what
        // happens.
        return true
    }

}
