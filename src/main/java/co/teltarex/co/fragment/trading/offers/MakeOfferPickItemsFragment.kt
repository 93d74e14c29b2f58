/*
 * Lets the user pick their own items to offer in exchange for a target item, with an optional cash
 * amount, and shows the running offer total. Param carries the target item, the action-bar
 * progress pair and the optional price through a hand-written Parcel format. The list pages in
 * items from the offer service keyed by the target item's id. Each selection change recomputes the
 * disable flag, rebinds every row, toggles the Next button and refreshes the total. Next passes
 * the picked items and the price to the Navigable host.
 */
package co.teltarex.co.fragment.trading.offers

import android.os.Parcel
import android.os.Parcelable
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import co.teltarex.co.R
import co.teltarex.co.adapter.base.BaseRecyclerAdapter
import co.teltarex.co.adapter.base.ModelAdapterViews
import co.teltarex.co.extension.dp
import co.teltarex.co.extension.setAlphaEnabled
import co.teltarex.co.extension.setEnabledAnimated
import co.teltarex.co.extension.setTopPadding
import co.teltarex.co.extension.stringFromResId
import co.teltarex.co.extension.visibleOrGone
import co.teltarex.co.flowController.AddItemFlowController
import co.teltarex.co.fragment.base.BaseListFragment
import co.teltarex.co.fragment.base.INavigable
import co.teltarex.co.model.Item
import co.teltarex.co.model.Response
import co.teltarex.co.model.interfaces.IDisableNotSelected
import co.teltarex.co.model.interfaces.ISelect
import co.teltarex.co.net.Service
import co.teltarex.co.net.abstract_.IOfferService
import co.teltarex.co.utils.ItemUtils
import co.teltarex.co.view.ActionBarParams
import co.teltarex.co.view.entities.row.EntityRow
import co.teltarex.co.view.entities.row.ItemEntityRow
import kotlin.reflect.KClass
import kotlinx.parcelize.parcelableCreator

class MakeOfferPickItemsFragment : BaseListFragment<Item, ModelAdapterViews.EntitySelectableItem, MakeOfferPickItemsFragment.Navigable, MakeOfferPickItemsFragment.Param>(), ISelect, IDisableNotSelected {

    override val viewClass: KClass<ModelAdapterViews.EntitySelectableItem> = ModelAdapterViews.EntitySelectableItem::class
    /**
     * Ids of the picked items; pickedItems keeps only loaded rows whose id is in here.
     */
    override val selectedIds = mutableListOf<String>()
    override val selection: ISelect.Selection = ISelect.Selection.MULTIPLE
    /**
     * Recomputed on every selection change and read through isEnabled when rows are bound.
     */
    override var disableUnselected: Boolean = false

    /**
     * Built on first access, so param must be a Param by then; the close button hands control back
     * to the navigable.
     */
    override val actionBarParams: ActionBarParams by lazy {
        val progress = (param as Param).progress
        ActionBarParams(
            leftButton = ActionBarParams.Image.createClose { navigable.makeOfferPickItemsFragmentDidClose(this) }, progress = progress
        )
    }

    override val emptyDataViewConfiguration: BaseListFragment.EmptyDataViewConfiguration = BaseListFragment.EmptyDataViewConfiguration(
        headerText = R.string.empty_data_header_items_list_own.stringFromResId(),
        descriptionText = R.string.empty_data_description_items_list_own.stringFromResId(),
        buttonText = R.string.upload_item.stringFromResId(),
        buttonAction = { AddItemFlowController().start() }
    )

    /**
     * A null price means items only, which also selects the swap hint in the header.
     */
    data class Param(val item: Item, val progress: Pair<Int, Int>, var price: Float?) : Parcelable {

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            item.writeToParcel(parcel, 0)
            // Kotlin's Pair is Serializable, so it round-trips here and is cast back unchecked
            // when read.
            parcel.writeSerializable(progress)
            // A 1 or 0 flag precedes the float so that null survives the trip: a price of 12.5
            // writes 1 then 12.5, while null writes only 0.
            if (price != null) {
                parcel.writeInt(1)
                parcel.writeFloat(price!!)
            } else {
                parcel.writeInt(0)
            }
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<Param> {
            /**
             * Reads must follow the write order exactly: item, progress pair, flag, then the float
             * only when the flag is non-zero.
             */
            override fun createFromParcel(parcel: Parcel): Param {
                return Param(
                    parcelableCreator<Item>().createFromParcel(parcel),
                    parcel.readSerializable() as Pair<Int, Int>,
                    if (parcel.readInt() != 0) parcel.readFloat() else null
                )
            }

            override fun newArray(size: Int): Array<Param?> {
                return arrayOfNulls(size)
            }
        }
    }

    private val offersService = Service.get(IOfferService::class.java)

    /**
     * Looked up again on every access, so it only works while the fragment's view exists.
     */
    private val nextBtn get() = requireView().findViewById<View>(R.id.vBottomContainer).findViewById<Button>(R.id.btnPrimary)
    /**
     * The !! throws if the list manager has not been created yet.
     */
    private val pickedItems get() = recyclerViewManager!!.data.filter { selectedIds.contains(it.id) }

    override fun setupUI() {
        super.setupUI()
        setupItem()
        setupBottom()
        setupHeader()

        // Together with clipToPadding false, rows can scroll up through the 16dp top gap instead
        // of being cut off at it.
        requireView().findViewById<RecyclerView>(R.id.recyclerView).setTopPadding(16.dp)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).clipToPadding = false
    }

    private fun setupItem() {
        ItemEntityRow(requireView().findViewById<View>(R.id.vHeader).findViewById(R.id.itemContainer))
            .set((param as Param).item, R.drawable.bg_stroked)
    }

    override val layoutResourceId = R.layout.fragment_make_offer_pick_items

    override fun onSelectionChanged() {
        // Once three items are picked, the remaining rows are disabled
        disableUnselected = selectedIds.size >= 3
        // A full rebind is needed because every row's alpha depends on disableUnselected, not just
        // the row that was tapped.
        recyclerViewManager?.notifyDataSetChanged()
        // Animated here, while setupBottom sets the initial state without animation.
        nextBtn.setEnabledAnimated(selectedIds.isNotEmpty())
        setTotalAmount()
    }

    override fun setRowData(viewHolder: BaseRecyclerAdapter.BaseViewHolder<out ModelAdapterViews.EntitySelectableItem>, model: Item, position: Int) {
        (viewHolder.views.entity as EntityRow<Item>).set(model)
        // Shows the current selection state and routes a tap on the row to onRowSelect with that
        // item's id.
        viewHolder.views.entity.setSelectable(isSelected(model.id)) { onRowSelect(model.id) }
        viewHolder.views.rootView.setAlphaEnabled(isEnabled(model.id))
    }

    override fun getRemoteData(skip: Int, limit: Int, response: Response<List<Item>>) {
        // skip and limit pass straight through for paging, scoped to the target item's id.
        offersService.getMyItemsForOffer((param as Param).item.id, skip, response, limit)
    }

    private fun setupBottom() = requireView().findViewById<View>(R.id.vBottomContainer).run {
        findViewById<LinearLayout>(R.id.llBaseButtons).visibleOrGone(true)
        nextBtn.visibleOrGone(true)
        nextBtn.text = R.string.next.stringFromResId()
        nextBtn.isEnabled = selectedIds.isNotEmpty()
        setTotalAmount()

        nextBtn.setOnClickListener {
            // The price comes from Param unchanged; the picked items are re-derived from the
            // current selection at the moment of the click.
            navigable.makeOfferPickItemsFragmentDidConfirm(this@MakeOfferPickItemsFragment, pickedItems, (param as Param).price)
        }
    }

    private fun setTotalAmount() {
        // Items without a price add nothing; picked items priced 10.0 and null with a cash price
        // of 5 give a total of 15.0.
        val itemsTotal = pickedItems.fold(0.0) { total, item -> item.price.let { if (it != null) total + it else total } }
        val total = (param as Param).price?.let { itemsTotal + it.toDouble() } ?: itemsTotal

        requireView().findViewById<View>(R.id.vBottomContainer).findViewById<TextView>(R.id.tvOfferTotalValue).text = ItemUtils.formatPrice(total)
    }

    private fun setupHeader() {
        requireView().findViewById<View>(R.id.vHeader).findViewById<TextView>(R.id.tvTitle).text = R.string.make_offer_item_amount.stringFromResId()
        // A null price shows the swap hint, and any cash amount shows the pick-item hint.
        val descText = if ((param as Param).price == null) R.string.make_offer_swap_items_hint else R.string.make_offer_pick_item_hint
        requireView().findViewById<View>(R.id.vHeader).findViewById<TextView>(R.id.tvDescription).text = descText.stringFromResId()
    }

    /**
     * Host callbacks: close abandons the step, and confirm receives the picked items and the cash
     * amount, which may be null.
     */
    interface Navigable : INavigable {
        fun makeOfferPickItemsFragmentDidClose(makeOfferPickItemsFragment: MakeOfferPickItemsFragment)
        fun makeOfferPickItemsFragmentDidConfirm(makeOfferPickItemsFragment: MakeOfferPickItemsFragment, items: List<Item>, cash: Float?)
    }
}
