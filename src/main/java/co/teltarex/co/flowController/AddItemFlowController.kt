/*
 * Runs the multi-screen flow that builds a new listing or edits an existing one. A new listing
 * goes through an image-picker sub-flow, then title, category, condition and price. Purchase,
 * payment and delivery follow only when the item is not free and payments are enabled, and every
 * path ends at a review screen. Each screen reports back through a Navigable callback, and the
 * controller saves the answer into one shared NewItem before pushing the next fragment with a
 * (step, total) pair from Progress. getImageParams records which caller asked for images, so the
 * shared image callback can route the result, and is cleared after each result. Most close
 * callbacks go to finish(), and both fields are written to and rebuilt from a Parcel.
 */
package co.teltarex.co.flowController

import android.os.Parcel
import android.os.Parcelable

import co.teltarex.co.AddItemImageUploadEvent
import co.teltarex.co.Analytics
import co.teltarex.co.R
import co.teltarex.co.extension.getCurrent
import co.teltarex.co.extension.getPrevious
import co.teltarex.co.extension.getPreviousOfFirstOccurrenceOf
import co.teltarex.co.extension.popToFragment
import co.teltarex.co.extension.stringFromResId
import co.teltarex.co.flowController.AddItemFlowController.GetImageParams.Target
import co.teltarex.co.fragment.GetLocationFragment
import co.teltarex.co.fragment.ShareFragment
import co.teltarex.co.fragment.item.SellerProtectionFragment
import co.teltarex.co.fragment.item.ShareItemFragment
import co.teltarex.co.fragment.item.addItem.AddItemConditionFragment
import co.teltarex.co.fragment.item.addItem.AddItemCongratulationFragment
import co.teltarex.co.fragment.item.addItem.AddItemCreatePaymentsAccount
import co.teltarex.co.fragment.item.addItem.AddItemDeliveryOptionsFragment
import co.teltarex.co.fragment.item.addItem.AddItemPaymentFragment
import co.teltarex.co.fragment.item.addItem.AddItemPickCategoryFragment
import co.teltarex.co.fragment.item.addItem.AddItemPriceFragment
import co.teltarex.co.fragment.item.addItem.AddItemPurchaseFragment
import co.teltarex.co.fragment.item.addItem.AddItemReviewFragment
import co.teltarex.co.fragment.item.addItem.AddItemTitleFragment
import co.teltarex.co.fragment.item.addItem.AddItemToGroupsFragment
import co.teltarex.co.manager.Manager
import co.teltarex.co.manager.interfaces.IUserManager
import co.teltarex.co.model.Category
import co.teltarex.co.model.FilterParams
import co.teltarex.co.model.Item
import co.teltarex.co.model.Location
import co.teltarex.co.model.NewItem
import co.teltarex.co.utils.Navigation

import kotlinx.parcelize.Parceler

/**
 * Acts as the navigable for every screen and sub-flow it opens, so all their callbacks land here.
 * Confirm and complete callbacks save the answer and push the next screen. Most close callbacks
 * unwind the whole flow through finish().
 */
class AddItemFlowController() : IFlowController,
        AddItemTitleFragment.Navigable,
        AddItemPickCategoryFragment.Navigable,
        AddItemConditionFragment.Navigable,
        AddItemPriceFragment.Navigable,
        AddItemPurchaseFragment.Navigable,
        AddItemPaymentFragment.Navigable,
        AddItemDeliveryOptionsFragment.Navigable,
        AddItemReviewFragment.Navigable,
        AddItemCongratulationFragment.Navigable,
        AddItemToGroupsFragment.Navigable,
        AddItemCreatePaymentsAccount.Navigable,
        GetLocationFragment.Navigable,
        GetImagesFlowController.Navigable,
        ItemDetailFlowController.Navigable,
        SellerProtectionFragment.Navigable,
        Parcelable {

    /**
     * Declaration order is the step number, so reordering or inserting a constant shifts every
     * step and the total shown in the progress indicator.
     */
    enum class Progress {
        Images, Title, Category, Condition, Price, Purchase, Payment, Delivery, Review;

        /**
         * One-based position: Images is 1 and Review is 9.
         */
        private val step: Int
        get() = ordinal + 1

        /**
         * The step of the last constant, so with the current nine constants the total is 9.
         */
        private val maxStep: Int
        get() = Progress.values().last().step

        /**
         * Returns (current, total); for example, Title gives (2, 9) and Price gives (5, 9).
         */
        fun getStepConfig(): Pair<Int, Int> = Pair(step, maxStep)
    }

    /**
     * Remembers which caller started the image picker and, for an edit, which image slot; index is
     * only read for ReviewEdit.
     */
    data class GetImageParams(val target: Target, val index: Int? = null) : Parcelable {

        enum class Target {
            Initial, ReviewAdd, ReviewEdit
        }

        /**
         * Returns 0 because no file descriptors are written.
         */
        override fun describeContents(): Int {
            return 0
        }

        /**
         * Writes the target by name, then a 1 or 0 presence flag, then the index only when it is
         * present. For example, ReviewEdit at index 2 writes "ReviewEdit", 1, 2, while Initial
         * writes "Initial", 0. createFromParcel must read in exactly this order.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(target.name)
            parcel.writeInt(if (index != null) 1 else 0)

            if (index != null) {
                parcel.writeInt(index)
            }
        }

        /**
         * Named CREATOR so Android finds the creator it requires on a Parcelable class.
         */
        companion object CREATOR : Parcelable.Creator<GetImageParams> {
            override fun createFromParcel(parcel: Parcel): GetImageParams {
                // valueOf throws if the stored name matches no Target constant, so renaming a
                // constant breaks parcels that hold the old name.
                val target = Target.valueOf(parcel.readString()!!)
                // Reads the presence flag first; the second readInt runs only when the flag is
                // nonzero, mirroring writeToParcel.
                val index = if (parcel.readInt() == 0) null else parcel.readInt()
                return GetImageParams(target, index)
            }

            override fun newArray(size: Int): Array<GetImageParams?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Looked up from Manager on every access instead of being cached.
     */
    private val userManager: IUserManager
        get() {
            return Manager.get(IUserManager::class.java)
        }

    /**
     * The draft listing that every step writes into; the normal flow hands this same object to the
     * review screen.
     */
    private var item: NewItem = NewItem()
    /**
     * Set just before any GetImagesFlowController starts and cleared when it reports back; null
     * means no image request is pending.
     */
    private var getImageParams: GetImageParams? = null

    fun start() {
        Analytics.log(AddItemImageUploadEvent)
        // Must be set before the picker starts, because getImagesFlowControllerDidFinish routes
        // its result by this target; Initial leads on to the title step.
        getImageParams = GetImageParams(Target.Initial)
        // Image step, with progress (1, 9).
        GetImagesFlowController(4, hint = R.string.add_item_gallery_hint_bubble_text.stringFromResId(),
                confirmGallery = R.string.next.stringFromResId(),
                progress = Progress.Images.getStepConfig(),
                navigable = this).start()
    }

    /**
     * Opens the review screen directly with a fixed (0, 1) progress pair and a NewItem built from
     * the listing, skipping the step screens. Because no title screen is pushed, finish() later
     * unwinds to the screen below review.
     */
    fun startEdit(item: Item) {
        Navigation.switchFragmentInActivity(activity, AddItemReviewFragment::class,
                AddItemReviewFragment.Params(
                        Pair(0, 1),
                        NewItem(item),
                        true,
                        item
                ), navigable = this, animation = Navigation.Animation.VERTICAL)
    }

    /**
     * Starts a new listing prefilled from an existing one, going straight to review.
     */
    fun startSellSimilar(item: Item) {
        // Changes the passed Item itself before it is copied, so the caller's object also reads as
        // not sold.
        item.isSold = false
        Navigation.switchFragmentInActivity(activity, AddItemReviewFragment::class,
                AddItemReviewFragment.Params(Pair(0, 1), NewItem(item)), navigable = this, animation = Navigation.Animation.VERTICAL)
    }

    /*
     *******************************************************************
     * AddItemTitleFragment.Navigable
     *******************************************************************
     */
    override fun addItemTitleFragmentDidConfirm(addItemTitleFragment: AddItemTitleFragment, title: String, description: String?) {
        // Saved into the shared draft before moving on to category at (3, 9).
        item.title = title
        // A missing description is stored as an empty string rather than null.
        item.description = description ?: ""

        Navigation.switchFragmentInActivity(activity, AddItemPickCategoryFragment::class,
                AddItemPickCategoryFragment.Param(progress = Progress.Category.getStepConfig()), navigable = this)
    }

    override fun addItemTitleFragmentDidClose(addItemTitleFragment: AddItemTitleFragment) {
        finish()
    }

    /*
     *******************************************************************
     * AddItemPickCategoryFragment.Navigable
     *******************************************************************
     */
    override fun addItemPickCategoryFragmentDidConfirm(addItemPickCategoryFragment: AddItemPickCategoryFragment, category: Category) {
        // Condition comes next at (4, 9).
        item.pickedCategory = category

        Navigation.switchFragmentInActivity(activity, AddItemConditionFragment::class,
                AddItemConditionFragment.Param(progress = Progress.Condition.getStepConfig()), navigable = this)
    }

    override fun addItemPickCategoryFragmentDidClose(addItemPickCategoryFragment: AddItemPickCategoryFragment) {
        finish()
    }

    /*
     *******************************************************************
     * AddItemConditionFragment.Navigable
     *******************************************************************
     */
    override fun addItemConditionFragmentDidConfirm(addItemConditionFragment: AddItemConditionFragment, condition: Item.ConditionType) {
        // Price comes next at (5, 9).
        item.condition = condition

        Navigation.switchFragmentInActivity(activity, AddItemPriceFragment::class,
                AddItemPriceFragment.Param(progress = Progress.Price.getStepConfig()), navigable = this)
    }

    override fun addItemConditionFragmentDidClose(addItemConditionFragment: AddItemConditionFragment) {
        finish()
    }

    /*
     *******************************************************************
     * AddItemPriceFragment.Navigable
     *******************************************************************
     */
    override fun addItemPriceFragmentDidComplete(addItemPriceFragment: AddItemPriceFragment, price: Double) {
        item.price = price

        // A free item, or a user without payments enabled, skips purchase, payment and delivery
        // and goes from step 5 straight to review at (9, 9). On that path the draft's purchase,
        // payment and delivery fields are not touched here. Otherwise purchase follows at (6, 9).
        // The price is stored just above so the draft holds it before this check.
        if (item.isFree || !userManager.paymentsEnabled) {
            Navigation.switchFragmentInActivity(activity, AddItemReviewFragment::class,
                    AddItemReviewFragment.Params(Progress.Review.getStepConfig(), item), navigable = this)
        } else {
            Navigation.switchFragmentInActivity(activity, AddItemPurchaseFragment::class,
                    AddItemPurchaseFragment.Param(Progress.Purchase.getStepConfig()), navigable = this)
        }
    }

    override fun addItemPriceFragmentDidClose(addItemPriceFragment: AddItemPriceFragment) {
        finish()
    }

    /*
     *******************************************************************
     * AddItemPurchaseFragment.Navigable
     *******************************************************************
     */
    override fun addItemPurchaseFragmentDidComplete(addItemPurchaseFragment: AddItemPurchaseFragment, acceptOffers: Boolean, buyNow: Boolean) {
        // Payment follows at (7, 9).
        item.purchaseMethodAcceptOffers = acceptOffers
        item.purchaseMethodBuyNow = buyNow

        Navigation.switchFragmentInActivity(activity, AddItemPaymentFragment::class,
                AddItemPaymentFragment.Param(progress = Progress.Payment.getStepConfig()), navigable = this)
    }

    override fun addItemPurchaseFragmentDidClose(addItemPurchaseFragment: AddItemPurchaseFragment) {
        finish()
    }

    /*
     *******************************************************************
     * AddItemPaymentFragment.Navigable
     *******************************************************************
     */
    override fun addItemPaymentFragmentCreatePaymentAccount(addItemPaymentFragment: AddItemPaymentFragment) {
        // Shared with the review screen; both go through createPaymentAccount.
        createPaymentAccount()
    }

    override fun addItemPaymentFragmentDidComplete(addItemPaymentFragment: AddItemPaymentFragment, onlinePaymentAccepted: Boolean, cashPaymentAccepted: Boolean) {
        // Delivery follows at (8, 9).
        item.paymentMethodOnline = onlinePaymentAccepted
        item.paymentMethodCash = cashPaymentAccepted

        Navigation.switchFragmentInActivity(activity, AddItemDeliveryOptionsFragment::class,
                AddItemDeliveryOptionsFragment.Param(progress = Progress.Delivery.getStepConfig()), navigable = this)
    }

    override fun addItemPaymentFragmentDidClose(addItemPaymentFragment: AddItemPaymentFragment) {
        finish()
    }

    /*
     *******************************************************************
     * AddItemDeliveryOptionsFragment.Navigable
     *******************************************************************
     */
    override fun addItemDeliveryOptionsFragmentDidComplete(addItemDeliveryOptionsFragment: AddItemDeliveryOptionsFragment, postage: Boolean, deliveryPrice: Double?, collection: Boolean) {
        // collection is stored as meet-in-person, and deliveryPrice may be null and is stored as
        // given.
        item.deliveryMethodMeetInPerson = collection
        item.deliveryMethodPostage = postage
        item.deliveryMethodPostageCost = deliveryPrice

        // Passes the same draft object, so review sees every earlier answer.
        Navigation.switchFragmentInActivity(activity, AddItemReviewFragment::class,
                AddItemReviewFragment.Params(Progress.Review.getStepConfig(), item), navigable = this)
    }

    override fun addItemDeliveryOptionsFragmentDidClose(addItemDeliveryOptionsFragment: AddItemDeliveryOptionsFragment) {
        finish()
    }

    /*
     *******************************************************************
     * AddItemReviewFragment.Navigable
     *******************************************************************
     */
    override fun addItemReviewFragmentCreatePaymentAccount(addItemReviewFragment: AddItemReviewFragment) {
        // Shared with the payment screen; after the account screen finishes, one pop returns here.
        createPaymentAccount()
    }

    override fun addItemReviewFragmentEditImage(addItemReviewFragment: AddItemReviewFragment, index: Int, count: Int, hint: String) {
        // Records the slot index, so the result goes to onImageEdited for that image. count and
        // hint come from the review screen, and no progress pair is passed.
        getImageParams = GetImageParams(Target.ReviewEdit, index)
        GetImagesFlowController(count, hint = hint, navigable = this).start()
    }

    override fun addItemReviewFragmentAddImage(addItemReviewFragment: AddItemReviewFragment, count: Int, hint: String) {
        // No index is recorded, so the result goes to onImageAdded.
        getImageParams = GetImageParams(Target.ReviewAdd)
        GetImagesFlowController(count, hint = hint, navigable = this).start()
    }

    override fun addItemReviewFragmentGetLocation(addItemReviewFragment: AddItemReviewFragment, location: Location?) {
        // The review screen's current location, which may be null, is handed to the picker; the
        // result returns through getLocationFragmentDidFinish.
        Navigation.switchFragmentInActivity(activity, GetLocationFragment::class,
                GetLocationFragment.Param(location, R.string.add_item_location_title.stringFromResId()), navigable = this)
    }

    override fun addItemReviewFragmentSellerProtection(addItemReviewFragment: AddItemReviewFragment) {
        Navigation.switchFragmentInActivity(activity, SellerProtectionFragment::class,
                navigable = this, animation = Navigation.Animation.VERTICAL)
    }

    override fun addItemReviewFragmentDidComplete(addItemReviewFragment: AddItemReviewFragment, item: Item) {
        // Compared with true because param may be null; null and false both take the
        // congratulations path, and only editing ends the flow here.
        if (addItemReviewFragment.param?.editing == true) {
            finish()
        } else {
            // Shows the Item returned by the review screen, not the draft.
            Navigation.switchFragmentInActivity(activity, AddItemCongratulationFragment::class, item,
                    navigable = this, animation = Navigation.Animation.VERTICAL)
        }
    }

    override fun addItemReviewFragmentDidClose(addItemReviewFragment: AddItemReviewFragment) {
        finish()
    }

    /*
    *******************************************************************
    * AddItemCongratulationFragment.Navigable
    *******************************************************************
    */

    override fun addItemCongratulationFragmentShare(addItemCongratulationFragment: AddItemCongratulationFragment, item: Item) {
        Navigation.switchFragmentInActivity(activity, ShareItemFragment::class, ShareFragment.Param(item),
                navigable = this, animation = Navigation.Animation.VERTICAL)
    }

    override fun addItemCongratulationFragmentViewListing(addItemCongratulationFragment: AddItemCongratulationFragment, item: Item) {
        // Passes this controller as navigable, so closing the detail ends the whole flow through
        // itemDetailFlowControllerDidClose.
        ItemDetailFlowController(item.id, this).start()
    }

    override fun addItemCongratulationFragmentPromote(addItemCongratulationFragment: AddItemCongratulationFragment, item: Item) {
        // Carries only the id, which addItemToGroupsFragmentDidClose reads back to open the
        // detail.
        Navigation.switchFragmentInActivity(activity, AddItemToGroupsFragment::class,
                AddItemToGroupsFragment.Param(item.id), navigable = this, animation = Navigation.Animation.VERTICAL)
    }

    override fun addItemCongratulationFragmentDidClose(addItemCongratulationFragment: AddItemCongratulationFragment) {
        finish()
    }

    /*
     *******************************************************************
     * AddItemToGroupsFragment.Navigable
     *******************************************************************
     */
    override fun addItemToGroupsFragmentDidClose(addItemToGroupsFragment: AddItemToGroupsFragment) {
        // Closing the groups screen opens the listing detail instead of ending the flow; param
        // must be set, or !! throws.
        ItemDetailFlowController(addItemToGroupsFragment.param!!.itemId, this).start()
    }

    override fun addItemToGroupsFragmentDidSearch(addItemToGroupsFragment: AddItemToGroupsFragment) {
        // Starts a separate search flow of the GROUPS type.
        FeedSearchFlowController().start(FilterParams("", FilterParams.Type.GROUPS))
    }

    /*
     *******************************************************************
     * AddItemCreatePaymentsAccount.Navigable
     *******************************************************************
     */
    private fun createPaymentAccount() {
        // Opened from either the payment or the review screen;
        // addItemCreatePaymentsAccountDidFinish pops once to return to whichever opened it.
        Navigation.switchFragmentInActivity(activity, AddItemCreatePaymentsAccount::class,
                navigable = this, animation = Navigation.Animation.VERTICAL)
    }

    override fun addItemCreatePaymentsAccountDidFinish(addItemCreatePaymentsAccount: AddItemCreatePaymentsAccount) {
        Navigation.pop(activity)
    }

    /*
     *******************************************************************
     * GetImagesFlowController.Navigable
     *******************************************************************
     */
    override fun getImagesFlowControllerDidFinish(getImagesFlowController: GetImagesFlowController, cacheKeys: List<String>) {
        // Does nothing when no request is pending. Inside apply, this refers to the params, hence
        // the qualified this@AddItemFlowController for navigable.
        getImageParams?.apply {
            when (target) {
                Target.Initial -> {
                    // Stores a mutable copy of the keys in the draft, then opens the title step at
                    // (2, 9).
                    item.cachedKeys = cacheKeys.toMutableList()
                    Navigation.switchFragmentInActivity(activity, AddItemTitleFragment::class,
                            AddItemTitleFragment.Param(progress = Progress.Title.getStepConfig()), navigable = this@AddItemFlowController,
                            animation = Navigation.Animation.VERTICAL)
                }
                // Delivered only if review is still the current screen; otherwise the keys are
                // dropped.
                Target.ReviewAdd -> (Navigation.getCurrent(activity) as? AddItemReviewFragment)?.onImageAdded(cacheKeys)
                // The index falls back to 0 when absent, though addItemReviewFragmentEditImage
                // always sets one for this target.
                Target.ReviewEdit -> (Navigation.getCurrent(activity) as? AddItemReviewFragment)?.onImageEdited(cacheKeys, getImageParams?.index ?: 0)
            }
        }

        // Cleared in every case, so a later image result cannot reuse this target.
        getImageParams = null
    }

    /*
     *******************************************************************
     * GetLocationFragment.Navigable
     *******************************************************************
     */
    override fun getLocationFragmentDidFinish(getLocationFragment: GetLocationFragment, location: Location) {
        (Navigation.getPrevious(activity) as? AddItemReviewFragment)?.onLocationChanged(location)
        // Pops only after getPrevious has found the screen below the location picker. Popping
        // first would change which fragment that call returns.
        Navigation.pop(activity)
    }

    /*
     *******************************************************************
     * ItemDetailFlowController.Navigable
     *******************************************************************
     */
    override fun itemDetailFlowControllerDidClose(itemDetailFlowController: ItemDetailFlowController) {
        // Closing the detail ends the whole flow.
        finish()
    }

    /*
     *******************************************************************
     * SellerProtectionFragment.Navigable
     *******************************************************************
     */
    override fun sellerProtectionFragmentDidFinish(sellerProtectionFragment: SellerProtectionFragment) {
        // Returns to the review screen that opened seller protection.
        Navigation.pop(activity)
    }

    // Pops back to the screen shown before the flow's first fragment (title, or review when editing)
    private fun finish() {
        (Navigation.getPreviousOfFirstOccurrenceOf(AddItemTitleFragment::class, activity)
                ?: Navigation.getPreviousOfFirstOccurrenceOf(AddItemReviewFragment::class, activity))?.let {
            // Runs only when a lookup found a fragment. Title is tried first, and review is used
            // only when no title screen is on the stack, as in the edit and sell-similar flows. If
            // neither is found, the back stack is left as is.
            Navigation.popToFragment(it, activity)
        }
    }

    /**
     * Returns 0 because no file descriptors are written.
     */
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Delegates to the Parceler's write extension, so both paths share one field order.
        write(parcel, flags)
    }

    companion object : Parceler<AddItemFlowController> {
        /**
         * Reads the fields in the order write writes them: item, then getImageParams.
         */
        override fun create(parcel: Parcel) = AddItemFlowController().apply {
            // The !! holds for parcels made by write, because item is non-null there.
            item = parcel.readParcelable<NewItem>(NewItem::class.java.classLoader)!!
            // Null when no image request was pending when the controller was written.
            getImageParams = parcel.readParcelable(GetImageParams::class.java.classLoader)
        }

        override fun AddItemFlowController.write(parcel: Parcel, flags: Int) {
            parcel.writeParcelable(item, flags)
            parcel.writeParcelable(getImageParams, flags)
        }

        @JvmField val CREATOR = object : Parcelable.Creator<AddItemFlowController> {
            override fun createFromParcel(parcel: Parcel) = AddItemFlowController.create(parcel)
            override fun newArray(size: Int) = arrayOfNulls<AddItemFlowController?>(size)
        }
    }
}
