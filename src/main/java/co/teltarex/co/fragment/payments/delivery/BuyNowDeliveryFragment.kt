/*
 * Handles the delivery step of the buy-now flow on top of ContentFragment: it sets its title and
 * passes setup, edit taps and back presses on to the Navigable host. Param supplies a progress
 * pair that is shown in the action bar next to a close button.
 */
package co.teltarex.co.fragment.payments.delivery

import android.os.Parcel
import android.os.Parcelable

import co.teltarex.co.R
import co.teltarex.co.extension.stringFromResId
import co.teltarex.co.fragment.base.INavigable
import co.teltarex.co.fragment.payments.ContentFragment
import co.teltarex.co.view.ActionBarParams

class BuyNowDeliveryFragment : ContentFragment<BuyNowDeliveryFragment.Navigable, BuyNowDeliveryFragment.Param>() {

    /**
     * lazy, so param is read the first time actionBarParams is used rather than when the fragment
     * is built.
     */
    override val actionBarParams by lazy {
        ActionBarParams(progress = param?.progress, leftButton = ActionBarParams.Image.createClose())
    }

    /**
     * Returning true marks the back press as handled, leaving the host to decide where to go.
     */
    override fun handleBackPress(): Boolean {
        navigable.buyNowDeliveryFragmentOnBack(this)
        return true
    }

    override fun setupUI() {
        super.setupUI()

        title = R.string.buy_now_delivery_title.stringFromResId()
        // The host is notified after the title is set, once the base UI setup has run.
        navigable.buyNowDeliveryFragmentOnSetup(this)

        setEdit {
            navigable.buyNowDeliveryFragmentOnEdit(this)
        }
    }

    interface Navigable: INavigable {
        fun buyNowDeliveryFragmentOnEdit(fragment: BuyNowDeliveryFragment)
        fun buyNowDeliveryFragmentOnSetup(fragment: BuyNowDeliveryFragment)
        fun buyNowDeliveryFragmentOnBack(fragment: BuyNowDeliveryFragment)
    }

    data class Param(val progress: Pair<Int, Int>) : Parcelable {

        companion object CREATOR : Parcelable.Creator<Param> {
            override fun createFromParcel(parcel: Parcel): Param {
                return BuyNowDeliveryFragment.Param(parcel)
            }

            override fun newArray(size: Int): Array<Param?> {
                return arrayOfNulls(size)
            }
        }

        /**
         * The Pair is stored as a Serializable and cast back without a check on read, so
         * writeToParcel and this constructor must keep to the same single value.
         */
        constructor(parcel: Parcel) : this(parcel.readSerializable() as Pair<Int, Int>)

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeSerializable(progress)
        }

        override fun describeContents(): Int {
            return 0
        }
    }
}
