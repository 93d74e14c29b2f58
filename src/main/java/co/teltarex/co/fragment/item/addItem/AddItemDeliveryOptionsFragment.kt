/*
 * Shows one delivery-options view inside the fragment's root frame and passes its results to the
 * host through Navigable. The view is built once per fragment instance, and its id is kept in
 * saved state. Each UI setup detaches the view from any old parent and adds it to the current root
 * frame. Confirming reports the postage, price and collection values, and the close button reports
 * a close.
 */
package co.teltarex.co.fragment.item.addItem

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import co.teltarex.co.R
import co.teltarex.co.fragment.base.BaseFragment
import co.teltarex.co.fragment.base.INavigable
import co.teltarex.co.view.ActionBarParams
import co.teltarex.co.view.addItem.AddItemDeliveryView

class AddItemDeliveryOptionsFragment : BaseFragment<AddItemDeliveryOptionsFragment.Navigable, AddItemDeliveryOptionsFragment.Param>() {

    /**
     * Holds the progress pair for the action bar. It is written as one Serializable object and
     * cast back on read, so Pair(2, 5) comes back as Pair(2, 5).
     */
    data class Param(val progress: Pair<Int, Int>) : Parcelable {

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeSerializable(progress)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<Param> {
            override fun createFromParcel(parcel: Parcel): Param {
                return Param(parcel.readSerializable() as Pair<Int, Int>)
            }

            override fun newArray(size: Int): Array<Param?> {
                return arrayOfNulls(size)
            }
        }
    }

    interface Navigable : INavigable {
        fun addItemDeliveryOptionsFragmentDidClose(addItemDeliveryOptionsFragment: AddItemDeliveryOptionsFragment)
        fun addItemDeliveryOptionsFragmentDidComplete(addItemDeliveryOptionsFragment: AddItemDeliveryOptionsFragment, postage: Boolean, deliveryPrice: Double?, collection: Boolean)
    }

    //region UIComponents

    lateinit var vAddItemDelivery: AddItemDeliveryView

    //endregion
    //region Variables

    override val layoutResourceId: Int = R.layout.fragment_content
    /**
     * Built on first access, so param is read at that moment, and a null param leaves progress
     * null. The close lambda only looks up navigable when the button is pressed.
     */
    override val actionBarParams by lazy {
        ActionBarParams(
            leftButton = ActionBarParams.Image.createClose {
                navigable.addItemDeliveryOptionsFragmentDidClose(this)
            },
            progress = param?.progress
        )
    }

    private var vAddItemDeliveryId = View.NO_ID

    //endregion
    //region Lifecycle

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // After recreation the saved id is reused, so the view keeps the same id and Android can
        // match its saved view state to it. Otherwise a fresh unique id is generated.
        vAddItemDeliveryId = savedInstanceState?.getInt("vAddItemDeliveryId") ?: View.generateViewId()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putInt("vAddItemDeliveryId", vAddItemDeliveryId)
        super.onSaveInstanceState(outState)
    }

    override fun setupUI() {
        super.setupUI()
        setupOptions()
    }

    //endregion
    //region Setup logic

    private fun setupOptions() {
        // The view instance outlives the fragment's view, so it is created on the first setup only
        // and reused after that.
        if (!::vAddItemDelivery.isInitialized) {
            vAddItemDelivery = AddItemDeliveryView(requireContext())
            vAddItemDelivery.id = vAddItemDeliveryId
        }
        vAddItemDelivery.setupHeader()
        // Set again on each setup. The lambda reads navigable when confirm fires, not when it is
        // assigned.
        vAddItemDelivery.onConfirm = { postage: Boolean, deliveryPrice: Double?, collection: Boolean ->
            navigable.addItemDeliveryOptionsFragmentDidComplete(this, postage, deliveryPrice, collection)
        }
        (vAddItemDelivery.parent as? ViewGroup)?.removeView(vAddItemDelivery)
        // A view can have only one parent, so it was first removed from any earlier root. The
        // fragment's view must already exist here, or the !! throws.
        view!!.findViewById<FrameLayout>(R.id.rootView).addView(vAddItemDelivery)
    }

    //endregion
}
