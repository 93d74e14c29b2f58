/*
 * Shows a purchase-options step in an add-item flow. It builds an AddItemPurchaseView, puts it
 * into the layout's rootView frame, and passes both the view's confirm callback and the action
 * bar's close button to the Navigable host. Param carries a progress pair that the action bar
 * displays. setupUI must run only after the fragment's view exists, because setupOptions
 * dereferences view.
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
import co.teltarex.co.view.addItem.AddItemPurchaseView

class AddItemPurchaseFragment :
        BaseFragment<AddItemPurchaseFragment.Navigable, AddItemPurchaseFragment.Param>() {

    interface Navigable : INavigable {
        fun addItemPurchaseFragmentDidClose(fragment: AddItemPurchaseFragment)
        fun addItemPurchaseFragmentDidComplete(fragment: AddItemPurchaseFragment, acceptOffers: Boolean, buyNow: Boolean)
    }

    data class Param(val progress: Pair<Int, Int>) : Parcelable {
        override fun describeContents() = 0
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            // Pair is written as a Serializable and read back with an unchecked cast, so the write
            // and read sides must stay symmetric.
            parcel.writeSerializable(progress)
        }
        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<Param> = Creator()
        }

        class Creator : Parcelable.Creator<Param> {
            override fun createFromParcel(`in`: Parcel) = Param(`in`.readSerializable() as Pair<Int, Int>)
            override fun newArray(size: Int) : Array<Param?> = arrayOfNulls(size)
        }
    }

    private lateinit var vOptions: AddItemPurchaseView
    /**
     * Lazy, so param is read the first time the action bar asks for these params.
     */
    override val actionBarParams: ActionBarParams by lazy {
        ActionBarParams(
                null,
                ActionBarParams.Image.createClose {
                    navigable.addItemPurchaseFragmentDidClose(this@AddItemPurchaseFragment)
                },
                hasBottomDivider = true,
                progress = param?.progress
        )
    }
    override val layoutResourceId: Int = R.layout.fragment_content
    // Kept across recreation so the dynamically created view keeps its id
    private var vOptionsId: Int = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A new id is generated only on first creation. After a restore, the saved id is reused.
        vOptionsId = savedInstanceState?.getInt("vOptionsId") ?: View.generateViewId()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putInt("vOptionsId", vOptionsId)
        super.onSaveInstanceState(outState)
    }

    override fun setupUI() {
        super.setupUI()
        setupOptions()
    }

    private fun setupOptions() {
        // The view is built once per fragment instance and reused if the fragment's view is
        // rebuilt.
        if (!::vOptions.isInitialized) {
            vOptions = AddItemPurchaseView(requireContext())
            vOptions.id = vOptionsId
        }

        vOptions.setupHeader()
        vOptions.setupHint()
        vOptions.onConfirm = {
            acceptOffers, buyNow ->
            navigable.addItemPurchaseFragmentDidComplete(this@AddItemPurchaseFragment, acceptOffers, buyNow)
        }

        (vOptions.parent as? ViewGroup)?.removeView(vOptions)
        // The removal on the line above is required because addView throws if the retained view
        // still has its old parent.
        view!!.findViewById<FrameLayout>(R.id.rootView).addView(vOptions)
    }
}
