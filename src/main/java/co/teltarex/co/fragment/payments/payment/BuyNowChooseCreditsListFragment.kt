/*
 * Shows the user's credit codes as a paged, checkable list and lets them pick several to put
 * toward a purchase whose total price comes in through Param. Pages come from the payment service
 * in getRemoteData and are bound to rows in setRowData, where tapping a row goes through
 * onRowSelect. onSelectionChanged sums the selected credits, sets disableUnselected once that sum
 * reaches the price, redraws every row and then calls the host's selectionChanged callback. The
 * selected ids live in selectedIds and are saved to and restored from the instance state bundle.
 */
package co.teltarex.co.fragment.payments.payment

import android.os.Bundle
import android.os.Handler
import android.os.Parcel
import android.os.Parcelable
import androidx.recyclerview.widget.RecyclerView
import co.teltarex.co.R
import co.teltarex.co.adapter.base.BaseRecyclerAdapter
import co.teltarex.co.adapter.base.ModelAdapterViews
import co.teltarex.co.extension.colorFromAttrId
import co.teltarex.co.extension.dp
import co.teltarex.co.extension.formattedDateFull
import co.teltarex.co.extension.parseDate
import co.teltarex.co.extension.setAlphaEnabled
import co.teltarex.co.extension.setTopPadding
import co.teltarex.co.extension.stringFromResId
import co.teltarex.co.fragment.base.BaseListFragment
import co.teltarex.co.fragment.base.INavigable
import co.teltarex.co.model.Credit
import co.teltarex.co.model.Response
import co.teltarex.co.model.interfaces.IDisableNotSelected
import co.teltarex.co.model.interfaces.ISelect
import co.teltarex.co.net.Service
import co.teltarex.co.net.abstract_.IPaymentService
import co.teltarex.co.utils.TextUtils

class BuyNowChooseCreditsListFragment : BaseListFragment<Credit, ModelAdapterViews.DoubleCheckRow, INavigable, BuyNowChooseCreditsListFragment.Param>(), ISelect, IDisableNotSelected {

    /**
     * Set only by onSelectionChanged: true once the selected credits' combined value is at least
     * the purchase price.
     */
    override var disableUnselected = false
    /**
     * Holds Credit ids. Because it survives recreation through the saved state, it can be
     * non-empty before any data has loaded.
     */
    override val selectedIds = mutableListOf<String>()
    override var updateToolbarOnViewCreated: Boolean = false
    override val selection = ISelect.Selection.MULTIPLE

    override val emptyDataViewConfiguration: EmptyDataViewConfiguration = EmptyDataViewConfiguration("", "")

    override val viewClass = ModelAdapterViews.DoubleCheckRow::class

    private val paymentService = Service.get(IPaymentService::class.java)

    data class Param(
        val totalPrice: Double
    ): Parcelable {
        constructor(parcel: Parcel) : this(
            parcel.readDouble()
        )

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeDouble(totalPrice)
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

    /**
     * The cast throws if param is missing or is not a Param, so this must only be read after the
     * fragment has been given its Param.
     */
    private val typedParam get() = param as Param

    /**
     * The host's hook. It runs last in onSelectionChanged, after the total is recomputed and the
     * rows are redrawn.
     */
    var selectionChanged: (() -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Restores the ids only. Totals and row states are recomputed after the first page loads,
        // in getRemoteData.
        savedInstanceState?.getStringArray("selectedIds")?.let(selectedIds::addAll)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putStringArray("selectedIds", selectedIds.toTypedArray())
        super.onSaveInstanceState(outState)
    }

    override fun setupUI() {
        super.setupUI()
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.recyclerView)
        // clipToPadding = false lets rows scroll through the 16dp top gap instead of being cut off
        // at it.
        recyclerView.setTopPadding(16.dp)
        recyclerView.clipToPadding = false
        // With no item animator, the full refresh that every selection change triggers redraws the
        // rows without change animations.
        recyclerView.itemAnimator = null
    }

    override fun getRemoteData(skip: Int, limit: Int, response: Response<List<Credit>>) {
        paymentService.getCreditCodes(skip, limit, Response({
            // On the first load with restored selections, recompute the selection state once the rows are shown
            val performOnSelectionChanged = recyclerViewManager != null && recyclerViewManager?.data?.isEmpty() == true && selectedIds.isNotEmpty()
            response.onResponse(it)
            // Posting defers the recompute to a later turn of the current thread's looper, after
            // the new page has been passed on.
            if (performOnSelectionChanged) Handler().post { onSelectionChanged() }
        }, response.onError))
    }

    override fun setRowData(viewHolder: BaseRecyclerAdapter.BaseViewHolder<out ModelAdapterViews.DoubleCheckRow>, model: Credit, index: Int) = with(viewHolder.views) {
        rootView.setPadding(16.dp, 12.dp, 16.dp, 12.dp)
        tvText.text = TextUtils.spannablePrice(model.valueAvailable)
        tvDescription.setTextColor(R.attr.colorPrimary.colorFromAttrId())
        tvDescription.text = R.string.date_expires.stringFromResId(model.expiryDate.parseDate().formattedDateFull())
        checkBox.isClickable = false
        // The checkbox only shows state; it is not clickable, so the whole row handles taps.
        checkBox.isChecked = isSelected(model.id)
        rootView.setOnClickListener { onRowSelect(model.id) }
        // Rows that isEnabled reports as disabled are drawn with reduced alpha.
        rootView.setAlphaEnabled(isEnabled(model.id))
    }

    override fun onSelectionChanged() {
        var total = 0.0
        getSelectedCredits().forEach { total += it.valueAvailable }
        // Example: for a price of 50, selected credits of 30 and 25 give 55, so this becomes true;
        // 30 alone gives false.
        disableUnselected = total >= typedParam.totalPrice
        // The full refresh rebinds every row, so each checkbox and alpha follows the new
        // disableUnselected.
        recyclerViewManager?.notifyDataSetChanged()
        selectionChanged?.invoke()
    }

    fun getSelectedCredits(): List<Credit> {
        // Only loaded rows are counted, so a selected id whose credit is not on a loaded page is
        // left out. Returns an empty list when there is no manager or its data is not a List.
        return (recyclerViewManager?.data as? List<Credit>)?.filter { selectedIds.contains(it.id) } ?: listOf()
    }
}
