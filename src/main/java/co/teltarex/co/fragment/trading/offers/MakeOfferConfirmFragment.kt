/*
 * Shows the last step of making an offer on an item. It displays the target item, its location and
 * delivery info, an optional cash price field and an optional list of items offered in trade, then
 * sends the offer through the offer service. setupUI builds everything from the fragment's Param,
 * which must be set before it runs because each step uses param!!. The bottom bar total is the
 * typed price plus the summed prices of the offered items.
 */
package co.teltarex.co.fragment.trading.offers

import android.os.Parcelable

import androidx.recyclerview.widget.LinearLayoutManager

import co.teltarex.co.R
import co.teltarex.co.adapter.base.BaseRecyclerAdapter
import co.teltarex.co.adapter.base.ModelAdapterViews
import co.teltarex.co.extension.setEnabledAnimated
import co.teltarex.co.extension.stringFromResId
import co.teltarex.co.extension.visibleOrGone
import co.teltarex.co.fragment.base.BaseFragment
import co.teltarex.co.fragment.base.INavigable
import co.teltarex.co.manager.Manager
import co.teltarex.co.manager.interfaces.IUserManager
import co.teltarex.co.model.Item
import co.teltarex.co.net.Service
import co.teltarex.co.net.abstract_.IOfferService
import co.teltarex.co.utils.ItemUtils
import co.teltarex.co.utils.Navigation
import co.teltarex.co.view.ActionBarParams
import co.teltarex.co.view.entities.row.EntityRow
import co.teltarex.co.view.entities.row.ItemEntityRow

import kotlinx.android.parcel.Parcelize
import kotlinx.android.synthetic.main.fragment_make_offer_confirm.*
import kotlinx.android.synthetic.main.fragment_make_offer_confirm.view.*
import kotlinx.android.synthetic.main.view_make_offer_picked_items.*

class MakeOfferConfirmFragment : BaseFragment<MakeOfferConfirmFragment.Navigable, MakeOfferConfirmFragment.Param>() {

    // Host callback, called from the action bar's close button.
    interface Navigable : INavigable {
        fun makeOfferConfirmFragmentDidClose(makeOfferConfirmFragment: MakeOfferConfirmFragment)
    }

    // A null price means there is no cash part, so the price field is hidden. A null offeredItems
    // means no trade items, so the picked-items section is never shown. progress is passed
    // straight to the action bar.
    @Parcelize
    data class Param(
        val item: Item,
        val progress: Pair<Int, Int>,
        val price: Float?,
        val offeredItems: List<Item>? = null
    ) : Parcelable

    override val layoutResourceId: Int = R.layout.fragment_make_offer_confirm

    private val userManager = Manager.get(IUserManager::class.java)

    override fun setupUI() {
        super.setupUI()
        setupItem()
        setupHeader()
        setupInfo()
        setupPriceField()
        setupBottomBar()

        // Only null-ness is checked, so an empty list still shows the section.
        if (param!!.offeredItems != null) {
            setupOfferedItems()
        }
    }

    private fun setupHeader() {
        vHeader.tvTitle.text = stringFromResId(R.string.make_offer_confirm_header)
        vHeader.tvDescription.text = stringFromResId(R.string.make_offer_confirm_hint)
    }

    private fun setupItem() {
        ItemEntityRow(vHeader.itemContainer).apply {
            set(param!!.item, R.drawable.bg_stroked)
        }
    }

    private fun setupPriceField() {
        val price = param!!.price
        if (price != null) {
            vPrice.setOnTextChanged {
                // With trade items present, an empty price still allows submitting.
                val buttonEnabled = it.isNotEmpty() || param!!.offeredItems != null
                vBottomContainer.btnPrimary.setEnabledAnimated(buttonEnabled)

                val offerPrice = if (it.isNotEmpty()) {
                    it.toDouble()
                } else {
                    0.0
                }
                // Example: typed "10" with offered items priced 5 and 2.5 gives 17.5, formatted
                // without a currency symbol.
                val offerTotal: Double = offerPrice + getItemsPrice()
                vBottomContainer.tvOfferTotalValue.text = ItemUtils.formatPrice(offerTotal, false)
            }
            // The listener is attached first. If setting text notifies it, the initial total and
            // button state come from the passed price.
            vPrice.etInput.setText(ItemUtils.formatPrice(price.toDouble(), showCurrencySymbol = false))
        } else {
            vPrice.visibleOrGone(false)
            tvOfferAmount.visibleOrGone(false)
        }
    }

    private fun setupInfo() {
        with(vLocationContainer) {
            ivTypeIcon.setImageResource(R.drawable.ic_location)
            tvType.text = stringFromResId(R.string.location)
            // The item must have a location, because the !! throws on a null one.
            tvValue.text = param!!.item.location!!.name
        }

        with(vDeliveryContainer) {
            ivTypeIcon.setImageResource(R.drawable.ic_delivery)
            tvType.text = stringFromResId(R.string.make_offer_delivery)
            tvValue.text = param?.item?.deliveryDescription
            // The delivery row is shown only when the user manager reports payments as enabled.
            visibleOrGone(userManager.paymentsEnabled)
        }
    }

    private fun setupBottomBar() {
        vBottomContainer.llBaseButtons.visibleOrGone(true)
        with(vBottomContainer.btnPrimary) {
            isEnabled = true
            text = stringFromResId(R.string.make_offer_confirm_offer)
            setOnClickListener {
                // A null or cleared price is sent as 0.
                val typedPrice = this@MakeOfferConfirmFragment.vPrice.etInput.text.toString()
                // Example: with a price field that was cleared, the offer goes out with 0F plus
                // the offered item ids.
                val offerPrice = if (param!!.price == null || typedPrice.isEmpty()) 0F else typedPrice.toFloat()
                startAsync {
                    // Sends the offered item ids (an empty list when none), the target item id and
                    // the price. On a response it ends the async state, shows a toast and runs the
                    // action bar's left button handler.
                    Service.get(IOfferService::class.java).makeOffer(getItemsIds(), param!!.item.id, offerPrice, safeResponse {
                        finishAsync()
                        toast(stringFromResId(R.string.make_offer_offer_made))
                        actionBarParams.leftButton?.onClick?.invoke()
                    })
                }
            }
        }

        // Without a price no text listener is installed, so the total is set once here from the
        // offered items alone.
        if (param!!.price == null) {
            vBottomContainer.tvOfferTotalValue.text = ItemUtils.formatPrice(getItemsPrice(), false)
        }
    }

    /**
     * @return ids of the offered items in param
     */
    fun getItemsIds(): List<String> = mutableListOf<String>().apply {
        // Returns an empty list when offeredItems is null.
        param!!.offeredItems?.forEach { add(it.id) }
    }

    private fun getItemsPrice(): Double {
        var price = 0.0
        // Items with a null price add nothing to the sum.
        param!!.offeredItems?.forEach { if (it.price != null) price += it.price!! }
        return price
    }

    private fun setupOfferedItems() {
        // rvItems and bEditItems come from the picked-items layout, so the stub must be inflated
        // before they are used.
        vsPickedItems.inflate()
        rvItems.adapter = BaseRecyclerAdapter(ModelAdapterViews.EntityRowItem::class, ::setupRowData, param?.offeredItems)
        rvItems.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        // Goes back to the previous screen so the user can change the picked items.
        bEditItems.setOnClickListener { Navigation.pop(baseActivity) }
    }

    // Binds each offered item to its row. The entity view is cast to EntityRow<Item>.
    private fun setupRowData(viewHolder: BaseRecyclerAdapter.BaseViewHolder<out ModelAdapterViews.EntityRowItem>, model: Item, position: Int) {
        (viewHolder.views.entity as EntityRow<Item>).set(model)
    }


    // Built lazily, so param is read on first use and not when the fragment is constructed.
    override val actionBarParams: ActionBarParams by lazy {
        ActionBarParams(
            leftButton = ActionBarParams.Image.createClose {
                navigable.makeOfferConfirmFragmentDidClose(this)
            },
            progress = param!!.progress
        )
    }
}
