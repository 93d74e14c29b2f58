/*
 * Shows the confirmation screen after an item is bought. It shows either the delivery address or a
 * note to collect from the seller, a message button and a confirm button. Below them are two
 * horizontal carousels: items similar to the bought one, and more items from the same seller.
 * setupUI builds each section from the Param item. Every navigation goes out through Navigable
 * callbacks. Each carousel fetches its data in pages through its own RecyclerViewManager.
 */
package co.teltarex.co.fragment.payments

import android.os.Parcel
import android.os.Parcelable

import androidx.recyclerview.widget.LinearLayoutManager

import co.teltarex.co.R
import co.teltarex.co.adapter.base.BaseRecyclerAdapter
import co.teltarex.co.adapter.base.ModelAdapterViews.EntityBoxItem
import co.teltarex.co.adapter.decorators.HorizontalSpacingDecorator
import co.teltarex.co.extension.stringFromResId
import co.teltarex.co.extension.visibleOrGone
import co.teltarex.co.fragment.base.BaseFragment
import co.teltarex.co.fragment.base.INavigable
import co.teltarex.co.model.Address
import co.teltarex.co.model.Item
import co.teltarex.co.net.Service
import co.teltarex.co.net.abstract_.IItemService
import co.teltarex.co.net.abstract_.IUserService
import co.teltarex.co.utils.ScreenUtils
import co.teltarex.co.view.ActionBarParams
import co.teltarex.co.view.RecyclerViewManager
import co.teltarex.co.view.entities.row.AddressEntityRow

import com.google.android.material.card.MaterialCardView

import kotlinx.android.synthetic.main.fragment_buy_now_success.*
import kotlinx.android.synthetic.main.fragment_buy_now_success.view.*
import kotlinx.parcelize.parcelableCreator

class BuyNowSuccessFragment : BaseFragment<BuyNowSuccessFragment.Navigable, BuyNowSuccessFragment.Param>() {


    /**
     * Parceled by hand: writeToParcel and createFromParcel must keep the same order, the item
     * first and then the optional address.
     */
    data class Param(
        val item: Item,
        val address: Address?
    ) : Parcelable {

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            // The item is written bare through its own writeToParcel, so no class name comes
            // before it. createFromParcel must read it back directly with parcelableCreator<Item>.
            // writeParcelable, by contrast, records the address's class name, or a null marker
            // when there is no address.
            item.writeToParcel(parcel, 0)
            parcel.writeParcelable(address, flags)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<Param> {
            override fun createFromParcel(parcel: Parcel): Param {
                return Param(
                    parcelableCreator<Item>().createFromParcel(parcel),
                    parcel.readParcelable(Param::class.java.classLoader)
                )
            }

            override fun newArray(size: Int): Array<Param?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Callbacks the host must implement. Each one passes this fragment so the host can tell which
     * screen raised the event.
     */
    interface Navigable : INavigable {

        fun buyNowSuccessFragmentOnMessage(
            buyNowSuccessFragment: BuyNowSuccessFragment,
            userId: String
        )

        fun buyNowSuccessFragmentOnUser(
            buyNowSuccessFragment: BuyNowSuccessFragment,
            userId: String
        )

        fun buyNowSuccessFragmentDidFinish(buyNowSuccessFragment: BuyNowSuccessFragment)

        fun buyNowSuccessFragmentOnItem(
            buyNowSuccessFragment: BuyNowSuccessFragment,
            itemId: String
        )
    }


    override val actionBarParams = ActionBarParams(
        null
    )

    /**
     * Both managers are nullable and built lazily in their setup methods. If setupUI runs again on
     * the same instance, the existing manager and adapter are reused and only bound to the current
     * RecyclerView.
     */
    private var recyclerViewManagerMoreItems: RecyclerViewManager<Item, EntityBoxItem>? = null
    private var recyclerViewManagerSimilarItems: RecyclerViewManager<Item, EntityBoxItem>? = null
    private val itemService = Service.get(IItemService::class.java)
    private val userService = Service.get(IUserService::class.java)

    override val layoutResourceId: Int
        get() = R.layout.fragment_buy_now_success

    /**
     * Throws if the fragment was shown without a Param. The item-based click and fetch lambdas
     * call it only when they run.
     */
    private fun getItem(): Item {
        return param!!.item
    }

    /**
     * Runs the sections top to bottom. Each carousel starts loading as soon as its setup finishes.
     */
    override fun setupUI() {
        super.setupUI()
        setupSeller()
        setupConfirm()
        setupSimilarItems()
        setupMoreItems()
    }

    /**
     * Back is handled like the confirm button. Returning true tells the caller the press was
     * consumed.
     */
    override fun handleBackPress(): Boolean {
        navigable.buyNowSuccessFragmentDidFinish(this)
        return true
    }

    /**
     * With an address, the row shows delivery details. Without one, it shows collection from the
     * seller's name, using an empty string when the user or the name is null.
     */
    private fun setupSeller() {
        param?.address?.let {
            AddressEntityRow(vAddress).setDelivery(it)

        } ?: run {
            AddressEntityRow(vAddress).setCollection(getItem().user?.name ?: "")
        }
        btnMessage.setOnClickListener {
            navigable.buyNowSuccessFragmentOnMessage(this, getItem().userId)
        }
    }

    private fun setupConfirm() {
        (vConfirm.button.parent as? MaterialCardView)?.cardElevation = 0f
        vConfirm.button.text = stringFromResId(R.string.buy_now_success_confirm)
        vConfirm.button.setOnClickListener { navigable.buyNowSuccessFragmentDidFinish(this) }
    }

    private fun setupSimilarItems() {
        vRvSimilar.tvHorizontalRecyclerHeader.text =
            stringFromResId(R.string.buy_now_success_similar_items)
        vRvSimilar.tvEmpty.text =
            stringFromResId(R.string.buy_now_success_item_empty)

        if (recyclerViewManagerSimilarItems == null) {
            // The row binder fills the card, wires favouriting and clicks, and then sets a fixed
            // width. For example, on a 1080 px wide screen each card is 540 px, so about two cards
            // show at a time.
            val adapter = BaseRecyclerAdapter<Item, EntityBoxItem>(
                klass = EntityBoxItem::class,
                setRowData = { v, m, i ->
                    v.views.entity.set(m)
                    v.views.entity.setIsFavouritable {
                        navigable.isRequiredUserLoginAccessEnabled()
                    }
                    v.views.entity.setClickable {
                        navigable.buyNowSuccessFragmentOnItem(
                            this,
                            m.id
                        )
                    }
                    // Each card takes half the screen width
                    v.views.entity.container.layoutParams.width =
                        ScreenUtils.screenWidth / 2
                    v.views.entity.container.requestLayout()

                })

            // The manager owns paging. It supplies skip and limit, and the service reports back
            // through res.
            recyclerViewManagerSimilarItems =
                RecyclerViewManager(
                    adapter = adapter,
                    getRemoteData = { skip, limit, res ->
                        itemService.getSimilarItems(
                            itemId = getItem().id,
                            skip = skip,
                            limit = limit,
                            response = res
                        )
                    },
                    gotEmptyData = { vRvSimilar?.visibleOrGone(false) },
                    gotNonEmptyData = {
                        vRvSimilar?.visibleOrGone(true)
                    })
        }
        // A fresh LinearLayoutManager is made on each setup because a layout manager can be
        // attached to only one RecyclerView.
        val llm = LinearLayoutManager(this.context, LinearLayoutManager.HORIZONTAL, false)

        vRvSimilar.rvHorizontal.addItemDecoration(HorizontalSpacingDecorator())
        recyclerViewManagerSimilarItems?.onCreateView(
            recyclerView = vRvSimilar.rvHorizontal,
            manager = llm
        )
        // Starts the first fetch once the manager is bound to the view.
        recyclerViewManagerSimilarItems?.getData(true, false)
    }

    private fun setupMoreItems() {
        vRvMore.tvHorizontalRecyclerHeader.text =
            stringFromResId(R.string.buy_now_success_more)
        vRvMore.tvEmpty.text =
            stringFromResId(R.string.buy_now_success_item_empty)

        // The view-all link opens the seller through the bought item's userId.
        vRvMore.tvHorizontalRecyclerViewAll.visibleOrGone(true)
        vRvMore.tvHorizontalRecyclerViewAll.setOnClickListener {
            navigable.buyNowSuccessFragmentOnUser(this, getItem().userId)
        }

        if (recyclerViewManagerMoreItems == null) {
            val adapter = BaseRecyclerAdapter<Item, EntityBoxItem>(
                klass = EntityBoxItem::class,
                setRowData = { v, m, i ->
                    v.views.entity.set(m)
                    v.views.entity.setIsFavouritable {
                        navigable.isRequiredUserLoginAccessEnabled()
                    }
                    v.views.entity.setClickable {
                        navigable.buyNowSuccessFragmentOnItem(
                            this,
                            m.id
                        )
                    }
                    // Each card takes half the screen width
                    v.views.entity.container.layoutParams.width =
                        ScreenUtils.screenWidth / 2
                    v.views.entity.container.requestLayout()

                })

            recyclerViewManagerMoreItems =
                RecyclerViewManager(
                    adapter = adapter,
                    getRemoteData = { skip, limit, res ->
                        userService.getItems(
                            userId = getItem().userId,
                            skip = skip,
                            response = res,
                            filterSold = true,
                            limit = limit
                        )
                    },
                    gotEmptyData = { vRvMore?.visibleOrGone(false) },
                    gotNonEmptyData = {
                        vRvMore?.visibleOrGone(true)
                    })
        }
        val llm = LinearLayoutManager(this.context, LinearLayoutManager.HORIZONTAL, false)

        vRvMore.rvHorizontal.addItemDecoration(HorizontalSpacingDecorator())
        recyclerViewManagerMoreItems?.onCreateView(
            recyclerView = vRvMore.rvHorizontal,
            manager = llm
        )
        recyclerViewManagerMoreItems?.getData(true, false)
    }
}
