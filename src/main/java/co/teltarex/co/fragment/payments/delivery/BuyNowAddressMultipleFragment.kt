/*
 * Shows the user's delivery addresses as a single-choice list with checkboxes, and lets them pick
 * one, add one or edit one before confirming. getRemoteData loads every address in one call. It
 * then restores a choice from the current selection, the preselected id in Param, or the address
 * marked as default. onSelectionChanged, the ISelect callback, redraws the rows and turns the Next
 * button on only while the chosen id matches a loaded address. The chosen id lives in selectedIds,
 * survives recreation through the saved-state bundle, and the Navigable host handles the add, edit
 * and finish steps.
 */
package co.teltarex.co.fragment.payments.delivery

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.widget.Button

import androidx.recyclerview.widget.RecyclerView

import co.teltarex.co.R
import co.teltarex.co.adapter.base.BaseRecyclerAdapter
import co.teltarex.co.adapter.base.ModelAdapterViews
import co.teltarex.co.extension.colorFromAttrId
import co.teltarex.co.extension.dp
import co.teltarex.co.extension.setDivider
import co.teltarex.co.extension.setEnabledAnimated
import co.teltarex.co.extension.setFont
import co.teltarex.co.extension.stringFromResId
import co.teltarex.co.fragment.base.BaseListFragment
import co.teltarex.co.fragment.base.INavigable
import co.teltarex.co.model.Address
import co.teltarex.co.model.Response
import co.teltarex.co.model.interfaces.ISelect
import co.teltarex.co.net.Service
import co.teltarex.co.net.abstract_.IPaymentService
import co.teltarex.co.utils.TextUtils
import co.teltarex.co.view.ActionBarParams

class BuyNowAddressMultipleFragment : BaseListFragment<Address, ModelAdapterViews.DoubleCheckRow, BuyNowAddressMultipleFragment.Navigable, BuyNowAddressMultipleFragment.Param>(), ISelect {

    override val viewClass = ModelAdapterViews.DoubleCheckRow::class

    override val actionBarParams = ActionBarParams()

    override val emptyDataViewConfiguration =
        EmptyDataViewConfiguration(headerText = "", descriptionText = R.string.buy_now_delivery_address_multiple_empty.stringFromResId())

    /**
     * Only the first entry counts as the chosen address in getSelectedAddress; onCreate and
     * onSaveInstanceState share the "selectedIds" key to carry it across recreation.
     */
    override val selectedIds = mutableListOf<String>()
    override val selection = ISelect.Selection.SINGLE
    /**
     * Footer row under the list; its button starts the add-address flow through addAddress,
     * passing the number of addresses loaded so far.
     */
    override var footer: BaseRecyclerAdapter.BaseSupportView<ModelAdapterViews>? =
        BaseRecyclerAdapter.BaseSupportView.createFooter(ModelAdapterViews.ButtonLeftFooter::class, bindViewHolder = {
            it.views.btnFooter.text =
                R.string.buy_now_delivery_address_multiple_add.stringFromResId()
            it.views.btnFooter.setOnClickListener {
                addAddress()
            }
        })

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Adds the saved ids to the list, which holds nothing yet when onCreate runs on a new
        // instance.
        savedInstanceState?.getStringArray("selectedIds")?.let {
            selectedIds.addAll(it)
        }
    }

    override fun getRemoteData(skip: Int, limit: Int, response: Response<List<Address>>) {
        // Any page after the first gets an empty list, so only the first request carries data.
        if (skip != 0) response.onResponse(listOf())
        else {
            // All addresses come in one page; keep the current choice, else the preselected or the default address
            paymentService.getAddresses(Response({ addresses ->
                response.onResponse(addresses)
                // Priority: a current choice that is still among the loaded addresses is
                // reselected; otherwise the preselected id is used, then the default. For example,
                // with no current choice, no preselected id and addresses [A, B(isDefault)], B is
                // selected. With preSelectedAddressId "A", A is selected even though B is the
                // default.
                getSelectedAddress()?.let {
                    onRowSelect(it.id)
                } ?: run {
                    ((param as Param?)?.preSelectedAddressId ?: addresses.find { it.isDefault }?.id)?.let {
                        onRowSelect(it)
                    }
                }
            }, response.onError))
        }
    }

    override fun onSelectionChanged() {
        recyclerViewManager?.notifyDataSetChanged()
        // Enabled only when getSelectedAddress finds the first selected id among the loaded
        // addresses; the change is animated, unlike the first setting in setupConfirm.
        requireView().findViewById<Button>(R.id.btnNext).setEnabledAnimated(getSelectedAddress() != null)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Written before super so the ids go into the same bundle that onCreate reads back.
        outState.putStringArray("selectedIds", selectedIds.toTypedArray())
        super.onSaveInstanceState(outState)
    }

    override fun setRowData(
        holder: BaseRecyclerAdapter.BaseViewHolder<out ModelAdapterViews.DoubleCheckRow>,
        model: Address,
        position: Int,
    ) {
        with(holder.views) {
            rootView.setPadding(16.dp, 24.dp, 16.dp, 24.dp)
            tvText.text = model.fullName
            tvDescription.apply {
                setTextColor(R.attr.textColorPrimary.colorFromAttrId())
                setFont(R.font.sofia_pro_regular)
                // The whole edit string, with the full address filled in, is handed to
                // TextUtils.spannable together with the address part, a secondary colour and a
                // light font; the view itself is set to the primary colour and regular font.
                val text = R.string.buy_now_delivery_address_multiple_edit.stringFromResId(model.fullAddress)
                isClickable = true
                setText(
                    TextUtils.spannable(text, model.fullAddress, R.attr.textColorSecondary.colorFromAttrId(), R.font.sofia_pro_light)
                )
                // Because the description is clickable, tapping it opens the edit flow for this
                // address instead of selecting the row; the count is 0 when no data is loaded.
                setOnClickListener {
                    navigable.buyNowAddressMultipleFragmentEditAddress(this@BuyNowAddressMultipleFragment, model, recyclerViewManager?.data?.size ?: 0)
                }
            }
            // A non-clickable checkbox lets taps fall through to the row listener, so the box only
            // reflects isSelected and every change goes through onRowSelect.
            checkBox.isClickable = false
            checkBox.isChecked = isSelected(model.id)
            rootView.setOnClickListener {
                onRowSelect(model.id)
            }
        }
    }

    /**
     * Returns null when no data is loaded, when nothing is selected, or when the selected id is
     * not in the loaded list.
     */
    private fun getSelectedAddress(): Address? {
        val list = recyclerViewManager?.data ?: return null
        return list.firstOrNull { it.id == selectedIds.firstOrNull() }
    }

    interface Navigable: INavigable {
        fun buyNowAddressMultipleFragmentAddAddress(fragment: BuyNowAddressMultipleFragment, addressesCount: Number)
        fun buyNowAddressMultipleFragmentDidFinish(fragment: BuyNowAddressMultipleFragment, address: Address)
        fun buyNowAddressMultipleFragmentEditAddress(fragment: BuyNowAddressMultipleFragment, address: Address, addressesCount: Int)
    }

    private val paymentService = Service.get(IPaymentService::class.java)

    override fun setupUI() {
        super.setupUI()

        setupConfirm()

        requireView().findViewById<RecyclerView>(R.id.recyclerView).setDivider(R.drawable.divider_list)
    }

    private fun addAddress() {
        navigable.buyNowAddressMultipleFragmentAddAddress(this, recyclerViewManager?.data?.size ?: 0)
    }

    private fun setupConfirm() {
        // Sets the first enabled state without animation; the click handler checks the selection
        // again and does nothing when getSelectedAddress returns null.
        requireView().findViewById<Button>(R.id.btnNext).isEnabled = getSelectedAddress() != null
        requireView().findViewById<Button>(R.id.btnNext).setOnClickListener {
            getSelectedAddress()?.let {
                navigable.buyNowAddressMultipleFragmentDidFinish(this, it)
            }
        }
    }

    /**
     * Carries an optional address id to preselect; it is written and read back as one nullable
     * string.
     */
    data class Param(val preSelectedAddressId: String?) : Parcelable {

        companion object CREATOR : Parcelable.Creator<Param> {
            override fun createFromParcel(parcel: Parcel): Param {
                return BuyNowAddressMultipleFragment.Param(parcel)
            }

            override fun newArray(size: Int): Array<Param?> {
                return arrayOfNulls(size)
            }
        }

        constructor(parcel: Parcel) : this(parcel.readString())

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(preSelectedAddressId)
        }

        override fun describeContents(): Int {
            return 0
        }
    }

    override val layoutResourceId = R.layout.fragment_buy_now_address_multiple
}
