/*
 * Shows an item's image gallery with an action-details panel added below it, built on
 * GalleryFragment with the item carried inside Param. setupUI creates the ItemActionDetailsView,
 * adds it to vLayout and sets it up with the item, whether payments are available, and this
 * fragment as its button listener. On each later resume, refreshData fetches the item again by id,
 * writes it back into param and sets the panel up again. Button callbacks from the panel go
 * unchanged to the Navigable host, with this fragment added as the first argument.
 */
package co.teltarex.co.fragment.item

import android.os.Parcel
import android.os.Parcelable
import android.widget.LinearLayout
import co.teltarex.co.R
import co.teltarex.co.fragment.base.INavigable
import co.teltarex.co.manager.Manager
import co.teltarex.co.manager.interfaces.IUserManager
import co.teltarex.co.model.Item
import co.teltarex.co.net.Service
import co.teltarex.co.net.abstract_.IItemService
import co.teltarex.co.view.ItemActionDetailsView
import co.teltarex.co.view.ItemBottomButtonsView
import co.teltarex.co.view.ItemBottomButtonsViewNavigable

class ItemSwipeGalleryFragment : GalleryFragment<ItemSwipeGalleryFragment.Navigable, ItemSwipeGalleryFragment.Param>(), ItemBottomButtonsViewNavigable {
    interface Navigable : INavigable {
        fun itemSwipeGalleryFragmentOnSellSimilar(itemSwipeGalleryFragment: ItemSwipeGalleryFragment, item: Item)
        fun itemSwipeGalleryFragmentOnEditItem(itemSwipeGalleryFragment: ItemSwipeGalleryFragment, item: Item)
        fun itemSwipeGalleryFragmentOnMessage(itemSwipeGalleryFragment: ItemSwipeGalleryFragment, item: Item)
        fun itemSwipeGalleryFragmentOnBuyNow(itemSwipeGalleryFragment: ItemSwipeGalleryFragment, item: Item)
        fun itemSwipeGalleryFragmentOnMakeOffer(itemSwipeGalleryFragment: ItemSwipeGalleryFragment, item: Item)
    }

    /**
     * The urls getter reads item.images each time, so after item is replaced the gallery's urls
     * come from the new item.
     */
    class Param(var item: Item, override val index: Int) : GalleryFragment.Param() {
        override val urls: List<String> get() = item.images

        companion object {
            @JvmField val CREATOR = object: Parcelable.Creator<Param> {
                override fun createFromParcel(parcel: Parcel): Param {
                    // The read order (item, then index) must match writeToParcel; the !! throws if
                    // the parcel held a null item.
                    return Param(parcel.readParcelable(Item::class.java.classLoader)!!, parcel.readInt())
                }

                override fun newArray(size: Int): Array<Param?> {
                    return arrayOfNulls(size)
                }
            }
        }

        override fun describeContents() = 0

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            // The write order must stay in step with createFromParcel above.
            parcel.writeParcelable(item, 0)
            parcel.writeInt(index)
        }
    }

    private val userManager = Manager.get(IUserManager::class.java)
    private val itemService = Service.get(IItemService::class.java)

    /**
     * Recomputed on every read, so it is true only while the current item is not free and the user
     * has payments enabled; a free item gives false whatever the user setting is.
     */
    private val paymentsAvailable: Boolean get() = !item.isFree && userManager.paymentsEnabled
    /**
     * Backed by param rather than a field, so an assignment replaces the parcelled item; param!!
     * throws if no param has been set.
     */
    private var item: Item
        get() = param!!.item
        set(item) {
            param!!.item = item
        }
    private lateinit var vItemDetail: ItemActionDetailsView

    /**
     * Prepare view.
     */
    override fun setupUI() {
        super.setupUI()

        vItemDetail = ItemActionDetailsView(requireContext())
        // If there is no view or no vLayout, the panel is still created and set up but never
        // shown.
        view?.findViewById<LinearLayout>(R.id.vLayout)?.addView(vItemDetail)

        vItemDetail.setup(item, paymentsAvailable, this)
    }

    /**
     * When resume.
     */
    override fun onResume() {
        super.onResume()

        // Refresh is skipped until setupUI has assigned vItemDetail, because reading the lateinit
        // field earlier would throw.
        if (this::vItemDetail.isInitialized) {
            refreshData()
        }
    }

    /**
     * Refresh data after this fragment is resumed, in case some details changed.
     */
    private fun refreshData() {
        // The handler first stores the fetched item through the item setter, so paymentsAvailable
        // and urls reflect it, and only then sets the panel up again.
        itemService.getItem(item.id, safeResponse{ itm ->
            item = itm
            vItemDetail.setup(item, paymentsAvailable, this)
        })
    }

    /**
     * [ItemBottomButtonsViewNavigable]
     */
    override fun itemBottomButtonsViewOnSellSimilar(itemBottomButtonsView: ItemBottomButtonsView, item: Item) {
        // Forwards the item the view passed in, not this fragment's item property.
        navigable.itemSwipeGalleryFragmentOnSellSimilar(this, item)
    }

    /**
     * [ItemBottomButtonsViewNavigable]
     */
    override fun itemBottomButtonsViewOnEditItem(itemBottomButtonsView: ItemBottomButtonsView, item: Item) {
        navigable.itemSwipeGalleryFragmentOnEditItem(this, item)
    }

    /**
     * [ItemBottomButtonsViewNavigable]
     */
    override fun itemBottomButtonsViewOnMessage(itemBottomButtonsView: ItemBottomButtonsView, item: Item) {
        navigable.itemSwipeGalleryFragmentOnMessage(this, item)
    }

    /**
     * [ItemBottomButtonsViewNavigable]
     */
    override fun itemBottomButtonsViewOnBuyNow(itemBottomButtonsView: ItemBottomButtonsView, item: Item) {
        navigable.itemSwipeGalleryFragmentOnBuyNow(this, item)
    }

    /**
     * [ItemBottomButtonsViewNavigable]
     */
    override fun itemBottomButtonsViewOnMakeOffer(itemBottomButtonsView: ItemBottomButtonsView, item: Item) {
        navigable.itemSwipeGalleryFragmentOnMakeOffer(this, item)
    }
}
