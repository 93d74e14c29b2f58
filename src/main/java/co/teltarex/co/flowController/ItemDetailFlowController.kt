/*
 * Opens the detail screen for one item id, then acts as the listener for every fragment it pushes,
 * so callbacks from the detail, offers, protection, add-to-groups, groups-featured-in and gallery
 * screens all come back here. For each callback it either pushes another fragment into the same
 * activity, pops the top fragment, or hands control to a separate flow controller. Its only state
 * is the item id and an optional outer Navigable, both given at construction. Call start before
 * anything else; the callbacks fire only after fragments are shown.
 */
package co.teltarex.co.flowController

import co.teltarex.co.flowController.payments.BuyNowFlowController
import co.teltarex.co.fragment.ShareFragment
import co.teltarex.co.fragment.base.INavigable
import co.teltarex.co.fragment.group.GroupsFeaturedInFragment
import co.teltarex.co.fragment.item.BuyerProtectionFragment
import co.teltarex.co.fragment.item.ItemDetailFragment
import co.teltarex.co.fragment.item.ItemSwipeGalleryFragment
import co.teltarex.co.fragment.item.SellerProtectionFragment
import co.teltarex.co.fragment.item.ShareItemFragment
import co.teltarex.co.fragment.item.addItem.AddItemToGroupsFragment
import co.teltarex.co.fragment.trading.trading.TradingOffersOnItemFragment
import co.teltarex.co.fragment.userProfile.UserDetailFragment
import co.teltarex.co.model.Category
import co.teltarex.co.model.FilterParams
import co.teltarex.co.model.Item
import co.teltarex.co.model.Offer
import co.teltarex.co.utils.Navigation
import co.teltarex.co.utils.Navigation.pop
import co.teltarex.co.utils.Navigation.switchFragmentInActivity
import kotlinx.android.parcel.Parcelize

/**
 * Parcelize writes only the constructor properties to the parcel, so any state added in the class
 * body would be lost when the controller is recreated from one.
 */
@Parcelize
class ItemDetailFlowController(
        val itemId: String,
        val navigable: Navigable? = null,
) : IFlowController, IModifyOfferFlowController, ItemDetailFragment.Navigable, AddItemToGroupsFragment.Navigable,
    TradingOffersOnItemFragment.Navigable, SellerProtectionFragment.Navigable, BuyerProtectionFragment.Navigable,
    GroupsFeaturedInFragment.Navigable, ItemSwipeGalleryFragment.Navigable {

    /**
     * Passes this controller as the fragment's listener, which is how every callback below reaches
     * this object.
     */
    fun start() {
        switchFragmentInActivity(activity, ItemDetailFragment::class, ItemDetailFragment.Param(itemId), this)
    }

    // ==========================================================================
    // ItemDetailFragment.Navigable
    // ==========================================================================

    /**
     * 项详细 Fragment 退出时,
     * 如果有 [navigable],
     * 则在外层 Flow Controller 处理退出逻辑;
     * 否则, [pop]
     */
    override fun itemDetailFragmentDidClose(itemDetailFragment: ItemDetailFragment) {
        // When an outer navigable is set, this controller leaves the back stack alone and lets the
        // outer controller handle the close.
        if (navigable == null) {
            pop(activity)
        } else {
            navigable.itemDetailFlowControllerDidClose(this@ItemDetailFlowController)
        }
    }

    override fun itemDetailFragmentDidSelectItem(itemDetailFragment: ItemDetailFragment, itemId: String) {
        // The related item gets a new controller with no outer Navigable, so closing that nested
        // detail page pops itself rather than notifying this controller.
        ItemDetailFlowController(itemId).start()
    }

    override fun itemDetailFragmentDidSelectGroup(itemDetailFragment: ItemDetailFragment, groupId: String) {
        GroupDetailFlowController(groupId).start()
    }

    override fun itemDetailFragmentDidSelectUser(itemDetailFragment: ItemDetailFragment, userId: String) {
        UserDetailFlowController(userId).start()
    }

    override fun itemDetailFragmentDidSelectUserReviews(itemDetailFragment: ItemDetailFragment, userId: String) {
        // Same destination as selecting a user, but it opens on the reviews tab.
        UserDetailFlowController(userId).start(UserDetailFragment.Tab.REVIEWS)
    }

    override fun itemDetailFragmentOnOffersOnItem(
            itemDetailFragment: ItemDetailFragment,
            item: Item,
            type: Offer.Type,
            state: Offer.AbsoluteState
    ) {
        // The offer list receives the full item along with the offer type and state chosen on the
        // detail page, not just the id.
        switchFragmentInActivity(activity, TradingOffersOnItemFragment::class,
                TradingOffersOnItemFragment.Param(item, type, state), this)
    }

    override fun itemDetailFragmentOnBuyerProtection(itemDetailFragment: ItemDetailFragment) {
        // The protection screens take no parameter and slide in vertically; their finish callbacks
        // below only pop them.
        switchFragmentInActivity(activity, BuyerProtectionFragment::class, this, Navigation.Animation.VERTICAL)
    }

    override fun itemDetailFragmentOnSellerProtection(itemDetailFragment: ItemDetailFragment) {
        switchFragmentInActivity(activity, SellerProtectionFragment::class, this, Navigation.Animation.VERTICAL)
    }

    override fun itemDetailFragmentOnChat(itemDetailFragment: ItemDetailFragment, userId: String) {
        MessagesFlowController().startChat(userId)
    }

    override fun itemDetailFragmentOnAddItemToGroups(itemDetailFragment: ItemDetailFragment, itemId: String) {
        // Uses the id supplied by the callback, which is not required to match this controller's
        // own itemId.
        switchFragmentInActivity(activity, AddItemToGroupsFragment::class, AddItemToGroupsFragment.Param(itemId),
                this, Navigation.Animation.VERTICAL)
    }

    override fun itemDetailFragmentOnGroupsFeaturedIn(itemDetailFragment: ItemDetailFragment, itemId: String) {
        switchFragmentInActivity(activity, GroupsFeaturedInFragment::class, GroupsFeaturedInFragment.Param(itemId),
                this)
    }

    override fun itemDetailFragmentOnShare(itemDetailFragment: ItemDetailFragment, item: Item) {
        // The pushed screen is ShareItemFragment, but its parameter is the general
        // ShareFragment.Param built from the item.
        switchFragmentInActivity(activity, ShareItemFragment::class, ShareFragment.Param(item),
                this, Navigation.Animation.VERTICAL)
    }

    override fun itemDetailFragmentOnSearch(itemDetailFragment: ItemDetailFragment, category: Category) {
        // The new search is limited to items in the category passed from the detail page.
        FeedSearchFlowController().start(FilterParams("", FilterParams.Type.ITEMS, category = category))
    }

    override fun itemDetailFragmentOnViewImages(itemDetailFragment: ItemDetailFragment, item: Item, index: Int) {
        // The gallery opens at index, the image position chosen on the detail page.
        switchFragmentInActivity(activity, ItemSwipeGalleryFragment::class, ItemSwipeGalleryFragment.Param(item, index),
                this, Navigation.Animation.VERTICAL)
    }

    override fun itemDetailFragmentOnBuyNow(itemDetailFragment: ItemDetailFragment, item: Item) {
        // Buying, editing and reporting leave this flow for their own controllers; nothing here
        // waits for a result from them.
        BuyNowFlowController(item).start()
    }

    override fun itemDetailFragmentOnEdit(itemDetailFragment: ItemDetailFragment, item: Item) {
        AddItemFlowController().startEdit(item)
    }

    override fun itemDetailFragmentOnReportItem(itemDetailFragment: ItemDetailFragment, itemId: String) {
        ReportFlowController().reportItem(itemId)
    }

    // ==========================================================================
    // AddItemToGroupsFragment.Navigable
    // ==========================================================================

    override fun addItemToGroupsFragmentDidClose(addItemToGroupsFragment: AddItemToGroupsFragment) {
        // Closing add-to-groups pops the top fragment directly, even when an outer navigable
        // exists, because only the detail page's close is forwarded.
        pop(activity)
    }

    override fun addItemToGroupsFragmentDidSearch(addItemToGroupsFragment: AddItemToGroupsFragment) {
        // Group search is started with the GROUPS type and no category filter.
        FeedSearchFlowController().start(FilterParams("", FilterParams.Type.GROUPS))
    }

    // ==========================================================================
    // SellerProtectionFragment.Navigable
    // ==========================================================================

    override fun sellerProtectionFragmentDidFinish(sellerProtectionFragment: SellerProtectionFragment) {
        pop(activity)
    }

    // ==========================================================================
    // BuyerProtectionFragment.Navigable
    // ==========================================================================

    override fun buyerProtectionFragmentDidFinish(buyerProtectionFragment: BuyerProtectionFragment) {
        pop(activity)
    }

    // ==========================================================================
    // GroupsFeaturedInFragment.Navigable
    // ==========================================================================

    override fun groupsFeaturedInFragmentOnSearchGroups(groupsFeaturedInFragment: GroupsFeaturedInFragment) {
        // Same group search as from add-to-groups, so both screens lead to identical results.
        FeedSearchFlowController().start(FilterParams("", FilterParams.Type.GROUPS))
    }

    override fun groupsFeaturedInFragmentOnGroup(groupsFeaturedInFragment: GroupsFeaturedInFragment, groupId: String) {
        // Opens the chosen group in its own controller, the same way the detail page's group
        // selection does.
        GroupDetailFlowController(groupId).start()
    }

    // ==========================================================================
    // ItemSwipeGalleryFragment.Navigable
    // ==========================================================================

    override fun itemSwipeGalleryFragmentOnSellSimilar(itemSwipeGalleryFragment: ItemSwipeGalleryFragment, item: Item) {
        // Gallery actions mirror the detail page's actions but receive the whole item; this one
        // starts add-item in its sell-similar mode.
        AddItemFlowController().startSellSimilar(item)
    }

    override fun itemSwipeGalleryFragmentOnEditItem(itemSwipeGalleryFragment: ItemSwipeGalleryFragment, item: Item) {
        AddItemFlowController().startEdit(item)
    }

    override fun itemSwipeGalleryFragmentOnMessage(itemSwipeGalleryFragment: ItemSwipeGalleryFragment, item: Item) {
        // The chat partner is taken from item.userId, whereas the detail page's chat callback
        // supplies the user id directly.
        MessagesFlowController().startChat(item.userId)
    }

    override fun itemSwipeGalleryFragmentOnBuyNow(itemSwipeGalleryFragment: ItemSwipeGalleryFragment, item: Item) {
        BuyNowFlowController(item).start()
    }

    override fun itemSwipeGalleryFragmentOnMakeOffer(itemSwipeGalleryFragment: ItemSwipeGalleryFragment, item: Item) {
        // In this controller, making an offer can only be reached from the gallery.
        MakeOfferFlowController(item).start()
    }

    // ==========================================================================
    // Navigable
    // ==========================================================================

    interface Navigable : INavigable {
        /**
         * Called instead of pop when the detail fragment closes, so the implementer decides what
         * leaving the whole item flow means.
         */
        fun itemDetailFlowControllerDidClose(itemDetailFlowController: ItemDetailFlowController)
    }
}
