/*
 * Shows one payment-options view inside the fragment's root frame and relays its events to the
 * host through Navigable. The fragment acts as the view's delegate: it forwards a create-account
 * request, or a confirmation with the online and cash flags, without change. The close button
 * reports a close. The view is created once per fragment instance, with its id kept in saved
 * state, and each UI setup reattaches it to the current root frame after detaching it from any
 * earlier parent.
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
import co.teltarex.co.view.addItem.AddItemPaymentView
import co.teltarex.co.view.addItem.AddItemPaymentViewDelegate

class AddItemPaymentFragment :
    BaseFragment<AddItemPaymentFragment.Navigable, AddItemPaymentFragment.Param>(),
    AddItemPaymentViewDelegate {

    /**
     * Holds the progress pair for the action bar. It is written as one Serializable object and
     * cast back on read, so Pair(1, 4) comes back as Pair(1, 4).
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
        fun addItemPaymentFragmentCreatePaymentAccount(addItemPaymentFragment: AddItemPaymentFragment)
        fun addItemPaymentFragmentDidClose(addItemPaymentFragment: AddItemPaymentFragment)
        fun addItemPaymentFragmentDidComplete(addItemPaymentFragment: AddItemPaymentFragment, onlinePaymentAccepted: Boolean, cashPaymentAccepted: Boolean)
    }

    //region UIComponents

    lateinit var vAddItemPayment: AddItemPaymentView

    //endregion
    //region Variables

    override val layoutResourceId: Int = R.layout.fragment_content
    /**
     * Built on first access, so param is read at that moment, and a null param gives a null
     * progress. The close lambda calls navigable only when the button is pressed.
     */
    override val actionBarParams by lazy {
        ActionBarParams(
            leftButton = ActionBarParams.Image.createClose {
                navigable.addItemPaymentFragmentDidClose(this)
            },
            progress = param?.progress
        )
    }

    private var vAddItemPaymentId = View.NO_ID

    //endregion
    //region Lifecycle

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // After recreation the saved id is reused, so the view keeps the same id and Android can
        // restore its saved view state. Otherwise a new unique id is generated.
        vAddItemPaymentId = savedInstanceState?.getInt("vAddItemPaymentId") ?: View.generateViewId()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putInt("vAddItemPaymentId", vAddItemPaymentId)
        super.onSaveInstanceState(outState)
    }

    override fun setupUI() {
        super.setupUI()
        setupOptions()
    }

    //endregion
    //region Setup logic

    private fun setupOptions() {
        // The view survives the fragment's view being torn down, so it is created on the first
        // setup only and reused after that.
        if (!::vAddItemPayment.isInitialized) {
            vAddItemPayment = AddItemPaymentView(requireContext())
            vAddItemPayment.id = vAddItemPaymentId
        }
        // Set on every setup, before the header and hint, so that events from the reused view
        // reach this fragment.
        vAddItemPayment.delegate = this
        vAddItemPayment.setupHeader()
        vAddItemPayment.setupHint()
        (vAddItemPayment.parent as? ViewGroup)?.removeView(vAddItemPayment)
        // A view can have only one parent, so it was removed from any earlier root first. The
        // fragment's view must exist at this point, or the !! throws.
        view!!.findViewById<FrameLayout>(R.id.rootView).addView(vAddItemPayment)
    }

    //endregion

    override fun addItemPaymentViewCreateAccount(addItemPaymentView: AddItemPaymentView) {
        // Passes the request straight to the host. The view argument is not used.
        navigable.addItemPaymentFragmentCreatePaymentAccount(this)
    }

    override fun addItemPaymentViewDidConfirm(
        addItemPaymentView: AddItemPaymentView,
        onlinePaymentAccepted: Boolean,
        cashPaymentAccepted: Boolean
    ) {
        // Forwards both flags without change. For example, online true and cash false reach the
        // host as true and false.
        navigable.addItemPaymentFragmentDidComplete(this, onlinePaymentAccepted, cashPaymentAccepted)
    }
}
