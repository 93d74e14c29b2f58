/*
 * Builds the review screen for an item being listed or edited and keeps it in step with a working
 * NewItem. Each attribute (photos, title, description, category, condition, price, purchase,
 * payment, delivery, location) gets one section view, plus a summary of price, delivery, fee and
 * earning. setupUI takes the item from the params on first use, then builds the sections, binds
 * the photo slots and the main button, and renders everything through updateItem. Edits go out to
 * the host through Navigable. Results come back through onLocationChanged, onImageEdited,
 * onImageAdded and the payment delegate methods, which change item and re-render. The main button
 * starts an async upload, and buildEditedItem copies the working values onto the existing Item
 * when editing.
 */
package co.teltarex.co.fragment.item.addItem

import android.app.Dialog
import android.os.Parcelable
import android.text.Spannable
import android.text.SpannableString
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import co.teltarex.co.R
import co.teltarex.co.extension.setEnabledAnimated
import co.teltarex.co.extension.colorFromAttrId
import co.teltarex.co.extension.dimensionInPxFromResId
import co.teltarex.co.extension.stringFromResId
import co.teltarex.co.extension.setFontResId
import co.teltarex.co.extension.setFontSize
import co.teltarex.co.extension.visibleOrGone
import co.teltarex.co.fragment.base.BaseFragment
import co.teltarex.co.fragment.base.INavigable
import co.teltarex.co.manager.Manager
import co.teltarex.co.manager.interfaces.IFileCacheManager
import co.teltarex.co.manager.interfaces.IUserManager
import co.teltarex.co.model.Category
import co.teltarex.co.model.Item
import co.teltarex.co.model.Location
import co.teltarex.co.model.NewItem
import co.teltarex.co.net.Service
import co.teltarex.co.net.abstract_.IItemService
import co.teltarex.co.utils.ItemUtils
import co.teltarex.co.utils.TextUtils
import co.teltarex.co.view.ActionBarParams
import co.teltarex.co.view.HintBubbleView
import co.teltarex.co.view.addItem.AddItemPaymentView
import co.teltarex.co.view.addItem.AddItemPaymentViewDelegate
import co.teltarex.co.view.addItem.AddItemPhotosView
import co.teltarex.co.view.addItem.AddItemSectionOptional
import co.teltarex.co.view.addItem.AddItemSectionRequired
import co.teltarex.co.view.addItem.AddItemSectionRowView
import co.teltarex.co.view.addItem.AddItemSectionView
import com.google.android.material.card.MaterialCardView
import kotlinx.android.parcel.Parcelize

/**
 * Acts as the delegate of an AddItemPaymentView, so the online and cash choices made in that view
 * are written back into item.
 */
class AddItemReviewFragment : BaseFragment<AddItemReviewFragment.Navigable, AddItemReviewFragment.Params>(),
    AddItemPaymentViewDelegate {

    /**
     * Callbacks to the host. The fragment never navigates on its own; each call passes the
     * fragment itself so the host can reply through its public methods.
     */
    interface Navigable : INavigable {

        fun addItemReviewFragmentDidClose(f: AddItemReviewFragment)
        fun addItemReviewFragmentDidComplete(f: AddItemReviewFragment, item: Item)
        fun addItemReviewFragmentGetLocation(f: AddItemReviewFragment, location: Location?)
        fun addItemReviewFragmentCreatePaymentAccount(f: AddItemReviewFragment)
        fun addItemReviewFragmentSellerProtection(f: AddItemReviewFragment)
        /**
         * index is the photo slot being replaced; setupPhotos always passes a count of 1 here.
         */
        fun addItemReviewFragmentEditImage(f: AddItemReviewFragment, index: Int, count: Int, hint: String)
        /**
         * count is the number of free photo slots left, computed in the onUpload handler.
         */
        fun addItemReviewFragmentAddImage(f: AddItemReviewFragment, count: Int, hint: String)
    }

    /**
     * editing switches the header and button text. A non-null existingItem marks an edit of a
     * listed item: remote photos stay locked, the photo description is hidden, and buildEditedItem
     * needs it.
     */
    @Parcelize
    data class Params(val progress: Pair<Int, Int>, val item: NewItem, val editing: Boolean = false, val existingItem: Item? = null) : Parcelable

    /**
     * Built lazily, on first access.
     */
    override val actionBarParams: ActionBarParams by lazy(ActionBarParamsProvider(this))

    override val layoutResourceId: Int = R.layout.fragment_add_item_review

    /**
     * Both managers and the item service are looked up once, when the fragment instance is
     * constructed.
     */
    private val userManager: IUserManager = Manager.get(IUserManager::class.java)
    private val cacheManager: IFileCacheManager = Manager.get(IFileCacheManager::class.java)
    internal val itemService: IItemService = Service.get(IItemService::class.java)

    /**
     * Re-evaluated on every read, so it follows price changes. A free item gives false even when
     * the user has payments enabled, which hides the purchase, payment and delivery sections and
     * puts dashes in the summary.
     */
    private val paymentsAvailable get() = !item.isFree && userManager.paymentsEnabled

    /**
     * The working copy that every edit mutates. It is taken from the params only while
     * uninitialised, so a rebuilt view keeps the user's changes.
     */
    internal lateinit var item: NewItem
    private lateinit var photoSectionView: AddItemSectionView
    private lateinit var titleSectionView: AddItemSectionView
    private lateinit var titleSectionRowView: AddItemSectionRowView
    private lateinit var categorySectionView: AddItemSectionView
    private lateinit var categorySectionRowView: AddItemSectionRowView
    private lateinit var conditionSectionView: AddItemSectionView
    private lateinit var conditionSectionRowView: AddItemSectionRowView
    private lateinit var priceSectionView: AddItemSectionView
    private lateinit var priceSectionRowView: AddItemSectionRowView
    private lateinit var purchaseTypeSectionView: AddItemSectionView
    private lateinit var purchaseTypeOffersSectionRowView: AddItemSectionRowView
    private lateinit var purchaseTypeBuyNowSectionRowView: AddItemSectionRowView
    private lateinit var paymentTypeSectionView: AddItemSectionView
    private lateinit var paymentTypeOnlineSectionRowView: AddItemSectionRowView
    private lateinit var paymentTypeCashSectionRowView: AddItemSectionRowView
    private lateinit var deliveryTypeSectionView: AddItemSectionView
    private lateinit var deliveryPostageSectionRowView: AddItemSectionRowView
    private lateinit var deliveryCostCashSectionRowView: AddItemSectionRowView
    private lateinit var deliveryCollectionSectionRowView: AddItemSectionRowView
    private lateinit var descriptionSectionView: AddItemSectionView
    private lateinit var descriptionSectionRowView: AddItemSectionRowView
    private lateinit var locationSectionView: AddItemSectionView
    private lateinit var locationSectionRowView: AddItemSectionRowView
    private lateinit var summarySectionView: AddItemSectionView
    private lateinit var summaryItemPriceRow: AddItemSectionRowView
    private lateinit var summaryDeliveryRow: AddItemSectionRowView
    private lateinit var summaryFeeRow: AddItemSectionRowView
    private lateinit var summaryEarningRow: AddItemSectionRowView
    /**
     * Kept across view rebuilds: setupUI shows it again if it is still set. Create-account only
     * hides it so it can come back; confirm dismisses it.
     */
    internal var onlinePaymentDialog: Dialog? = null

    override fun setupUI() {
        super.setupUI()

        // Only the first setupUI copies the item from the params. Later calls keep the edited
        // copy.
        if (!::item.isInitialized) {
            item = param!!.item
            // A new item without a location defaults to the user's stored location.
            if (item.location == null) {
                item.location = userManager.location
            }
        }

        // Only an edit session replaces the header with the edit title.
        param
            ?.takeIf { it.editing }
            ?.let {
                view!!.findViewById<TextView>(R.id.tvHeader)
                    .text = stringFromResId(R.string.edit_item_title)
            }

        view!!.findViewById<HintBubbleView>(R.id.vHint).apply {
            text = stringFromResId(R.string.add_item_hint_bubble_text)
        }

        // Order matters: updateItem, which setupPhotos calls at its end, writes into the lateinit
        // section views, so the containers must exist before any render.
        setupOptionsContainer()
        setupPhotos()
        setupButtons()

        // Renders again after the button is wired, so its enabled state matches the current item.
        updateItem(item)

        // Restores a payment dialog that was open before the view was rebuilt.
        onlinePaymentDialog?.show()
    }

    //region Rows
    private fun setupOptionsContainer() { view!!.findViewById<LinearLayout>(R.id.vOptions).run {
        // The sections are built only while the container is empty. On re-entry with children
        // already present, the existing views and the fields pointing at them are kept.
        if (childCount != 0) return

        // Photos go into their own container and the summary into vSummary. Everything else is
        // stacked in vOptions in call order, so description appears above category.
        setupPhotoContainer(view!!.findViewById(R.id.vPhoto))
        setupTitleContainer(view!!.findViewById(R.id.vOptions))
        setupDescriptionContainer(view!!.findViewById(R.id.vOptions))
        setupCategoryContainer(view!!.findViewById(R.id.vOptions))
        setupConditionContainer(view!!.findViewById(R.id.vOptions))
        setupPriceContainer(view!!.findViewById(R.id.vOptions))

        setupPurchaseContainer(view!!.findViewById(R.id.vOptions))
        setupPaymentContainer(view!!.findViewById(R.id.vOptions))
        setupDeliveryContainer(view!!.findViewById(R.id.vOptions))

        setupLocationContainer(view!!.findViewById(R.id.vOptions))
        setupSummary(view!!.findViewById(R.id.vSummary))
    } }

    /**
     * The photo section has no edit button or divider; photos are edited directly in the photo
     * slots.
     */
    private fun setupPhotoContainer(container: LinearLayout) {
        container.addView(
            AddItemSectionView(requireContext() )
                .setTitle(stringFromResId(R.string.add_item_preview_title_photos))
                .setHasEditView(false)
                .setHasDivider(false)
                .setBottomPadding(0)
                .apply { photoSectionView = this }
        )
    }

    private fun setupTitleContainer(container: LinearLayout) {
        titleSectionRowView = AddItemSectionRowView(requireContext())

        container.addView(
            AddItemSectionView(requireContext())
                .setTitle(stringFromResId(R.string.add_item_preview_title_title))
                .addRowView(titleSectionRowView)
                .setOnEditClick(AddItemReviewFragmentSetupTitleContainer(this))
                .apply { titleSectionView = this }
        )
    }

    /**
     * Category and condition start checked and not required. updateItem never changes these two
     * flags, only the row text.
     */
    private fun setupCategoryContainer(container: LinearLayout) {
        categorySectionRowView = AddItemSectionRowView(requireContext())

        container.addView(
            AddItemSectionView(requireContext())
                .setTitle(stringFromResId(R.string.add_item_preview_title_category))
                .setRequired(AddItemSectionRequired(false))
                .setChecked(true)
                .addRowView(categorySectionRowView)
                .setOnEditClick(SetupCategoryClick(this))
                .apply { categorySectionView = this }
        )
    }

    private fun setupConditionContainer(container: LinearLayout) {
        conditionSectionRowView = AddItemSectionRowView(requireContext())

        container.addView(
            AddItemSectionView(requireContext())
                .setTitle(stringFromResId(R.string.add_item_preview_title_condition))
                .setRequired(AddItemSectionRequired(false))
                .setChecked(true)
                .addRowView(conditionSectionRowView)
                .setOnEditClick(SetupConditionClick(this))
                .apply { conditionSectionView = this }
        )
    }

    private fun setupPriceContainer(container: LinearLayout) {
        priceSectionRowView = AddItemSectionRowView(requireContext())

        container.addView(
            AddItemSectionView(requireContext())
                .setTitle(stringFromResId(R.string.add_item_preview_title_price))
                .addRowView(priceSectionRowView)
                .setOnEditClick(SetupPriceClick(this))
                .apply { priceSectionView = this }
        )
    }

    /**
     * The two rows show on/off values for accepting offers and buy-now, filled from booleans in
     * updateItem.
     */
    private fun setupPurchaseContainer(container: LinearLayout) {
        purchaseTypeOffersSectionRowView = AddItemSectionRowView(requireContext())
            .setTitle(stringFromResId(R.string.add_item_purchase_offers_header))
        purchaseTypeBuyNowSectionRowView = AddItemSectionRowView(requireContext())
            .setTitle(stringFromResId(R.string.add_item_purchase_buy_header))

        container.addView(
            AddItemSectionView(requireContext())
                .setTitle(stringFromResId(R.string.add_item_purchase_header))
                .addRowView(purchaseTypeOffersSectionRowView)
                .addRowView(purchaseTypeBuyNowSectionRowView)
                .setOnEditClick(SetupPurchaseClick(this))
                .apply { purchaseTypeSectionView = this }
        )
    }

    /**
     * Rows for online and cash payment. updateItem fills them, and addItemPaymentViewDidConfirm
     * changes the flags behind them.
     */
    private fun setupPaymentContainer(container: LinearLayout) {
        paymentTypeOnlineSectionRowView = AddItemSectionRowView(requireContext())
            .setTitle(stringFromResId(R.string.add_item_payment_online_option_header))
        paymentTypeCashSectionRowView = AddItemSectionRowView(requireContext())
            .setTitle(stringFromResId(R.string.add_item_payment_cash_header))

        container.addView(
            AddItemSectionView(requireContext())
                .setTitle(stringFromResId(R.string.add_item_payment_header))
                .addRowView(paymentTypeOnlineSectionRowView)
                .addRowView(paymentTypeCashSectionRowView)
                .setOnEditClick(SetupPaymentClick(this))
                .apply { paymentTypeSectionView = this }
        )
    }

    /**
     * The middle row holds the postage cost and is shown only while postage is selected.
     */
    private fun setupDeliveryContainer(container: LinearLayout) {
        deliveryPostageSectionRowView = AddItemSectionRowView(requireContext())
            .setTitle(stringFromResId(R.string.add_item_delivery_postage_title))
        deliveryCostCashSectionRowView = AddItemSectionRowView(requireContext())
            .setTitle(stringFromResId(R.string.add_item_delivery_postage_cost_title))
        deliveryCollectionSectionRowView = AddItemSectionRowView(requireContext())
            .setTitle(stringFromResId(R.string.add_item_delivery_collection_title))

        container.addView(
            AddItemSectionView(requireContext())
                .setTitle(stringFromResId(R.string.add_item_delivery_title))
                .addRowView(deliveryPostageSectionRowView)
                .addRowView(deliveryCostCashSectionRowView)
                .addRowView(deliveryCollectionSectionRowView)
                .setOnEditClick(SetupDeliveryClick(this))
                .apply { deliveryTypeSectionView = this }
        )
    }

    /**
     * Marked optional. It becomes checked only once the description is non-empty; until then a
     * hint takes the place of the text.
     */
    private fun setupDescriptionContainer(container: LinearLayout) {
        descriptionSectionRowView = AddItemSectionRowView(requireContext())

        container.addView(
            AddItemSectionView(requireContext())
                .setTitle(stringFromResId(R.string.add_item_preview_title_description))
                .setRequired(AddItemSectionOptional)
                .addRowView(descriptionSectionRowView)
                .setOnEditClick(SetupDescriptionClick(this))
                .apply { descriptionSectionView = this }
        )
    }

    /**
     * The current location, possibly null, goes to the host. The picked value returns through
     * onLocationChanged.
     */
    private fun setupLocationContainer(container: LinearLayout) {
        locationSectionRowView = AddItemSectionRowView(requireContext())
            .setTitle(stringFromResId(R.string.add_item_location_title))

        container.addView(
            AddItemSectionView(requireContext())
                .setTitle(stringFromResId(R.string.add_item_preview_title_preferences))
                .addRowView(locationSectionRowView)
                .setOnEditClick { navigable.addItemReviewFragmentGetLocation(this, item.location) }
                .apply { locationSectionView = this }
        )
    }

    /**
     * Only stores the location. The row text and validity refresh on the next updateItem call.
     */
    fun onLocationChanged(location: Location) {
        item.location = location
    }

    /**
     * Picks the delivery summary text. Payments unavailable gives a dash. Postage gives the
     * formatted cost, wrapped in the price-or-collection string when meet-in-person is also on.
     * Otherwise it gives the collection text or a dash. A cost of 0.0 counts as free; a null cost
     * does not.
     */
    private fun getSummaryDeliveryDescription(item: NewItem): Spannable {
        return when {
            !paymentsAvailable -> {
                TextUtils.spannable("-", colorFromAttrId(R.attr.textColorPrice))
            }
            // With a cost of 3.5 and meet-in-person on, the full sentence is shown with only the
            // formatted 3.5 highlighted in the price colour.
            item.deliveryMethodPostage -> {
                val isFree = item.deliveryMethodPostageCost == 0.0
                val priceStr = ItemUtils.formatPrice(item.deliveryMethodPostageCost, isFree, false, true)
                val str =
                    if (item.deliveryMethodMeetInPerson) {
                        stringFromResId(R.string.add_item_preview_summary_delivery_value_price_or_collection, priceStr)
                    } else {
                        priceStr
                    }
                TextUtils.spannable(str, priceStr, ItemUtils.getPriceColor(isFree))
            }
            else -> {
                if (item.deliveryMethodMeetInPerson) {
                    SpannableString(stringFromResId(R.string.add_item_preview_summary_delivery_value_collection))
                } else {
                    TextUtils.spannable("-", colorFromAttrId(R.attr.textColorPrice))
                }
            }
        }
    }

    /**
     * The fee appears only when payments are available and online payment is chosen. It is
     * formatted as a negative amount: a fee of 1.2 is formatted from -1.2.
     */
    private fun getSummaryFeeDescription(item: NewItem): Spannable {
        val str = if (paymentsAvailable && item.paymentMethodOnline) {
            ItemUtils.formatPrice(-item.fee, false, false, true)
        } else "-"
        return TextUtils.spannable(str, colorFromAttrId(R.attr.textColorPrice))
    }

    /**
     * All summary rows are created even when payments are off, because updateItem writes to them
     * unconditionally. Only attaching the section depends on the flag.
     */
    private fun setupSummary(container: LinearLayout) {
        summaryItemPriceRow = AddItemSectionRowView(requireContext())
            .setTitle(stringFromResId(R.string.add_item_preview_summary_price))
        summaryDeliveryRow = AddItemSectionRowView(requireContext())
            .setTitle(stringFromResId(R.string.add_item_preview_summary_delivery))
        summaryFeeRow = AddItemSectionRowView(requireContext())
            .setTitle(stringFromResId(R.string.add_item_preview_summary_fee))
            .setInfo { navigable.addItemReviewFragmentSellerProtection(this) }
        summaryEarningRow = AddItemSectionRowView(requireContext())
            .setTitle(TextUtils.spannable(
                string = stringFromResId(R.string.add_item_preview_summary_earning),
                color = colorFromAttrId(R.attr.textColorPrimary),
                fontResId = R.font.sofia_pro_semibold,
                fontSize = dimensionInPxFromResId(R.dimen.text_size_medium_large)
            ))

        summarySectionView = AddItemSectionView(requireContext())
            .setTitle(TextUtils.spannable(
                string = stringFromResId(R.string.add_item_preview_summary_title),
                fontSize = dimensionInPxFromResId(R.dimen.text_size_very_large)
            ))
            .setHasRequiredView(false)
            .setHasCheckedView(false)
            .setHasEditView(false)
            .setFullDivider()
            .addRowView(summaryItemPriceRow)
            .addRowView(summaryDeliveryRow)
            .addRowView(summaryFeeRow)
            .addRowView(summaryEarningRow)

        // Unlike paymentsAvailable, this ignores whether the item is free, so a free item still
        // shows the summary.
        if (userManager.paymentsEnabled) container.addView(summarySectionView)
    }

    //endregion

    //region Buttons

    private fun setupButtons() { view!!.findViewById<Button>(R.id.button).apply {
        // The label depends only on the editing flag: save when editing, list item otherwise.
        text = param!!.takeIf { it.editing }?.let {
            stringFromResId(R.string.save)
        } ?: run {
            stringFromResId(R.string.add_item_preview_list_item)
        }
        (parent as? MaterialCardView)?.cardElevation = 0f
        setOnClickListener { tryUploadItem() }
    } }

    //endregion

    //region Photos

    internal fun setupPhotos() {
        // Slot i shows cachedKeys[i]. A key found in the file cache is a local image and stays
        // editable. Any other key is used as a remote URL and is editable only when no existing
        // item is being edited. Slots beyond the list are cleared.
        view!!.findViewById<AddItemPhotosView>(R.id.vAddItemPhotos).ivPhotos.forEachIndexed { i, iv ->
            val cacheKey = item.cachedKeys.getOrNull(i)

            if (cacheKey != null) {
                if (cacheManager.exists(cacheKey)) {
                    iv.cacheKey = cacheKey
                    iv.isEditable = true
                } else {
                    iv.url = cacheKey
                    iv.isEditable = param?.existingItem == null
                }
            } else {
                iv.cacheKey = null
                iv.url = null
            }

            // Handlers capture i when bound, so every change to cachedKeys is followed by a full
            // setupPhotos to keep the indices aligned.
            iv.onEdit = {
                navigable.addItemReviewFragmentEditImage(this, i, 1, stringFromResId(R.string.add_item_hint_bubble_text))
            }
            // Asks for as many images as there are empty slots. With 6 slots and 2 keys, the host
            // is asked for 4.
            iv.onUpload = {
                val photoSlots = view!!.findViewById<AddItemPhotosView>(R.id.vAddItemPhotos).ivPhotos.size
                navigable.addItemReviewFragmentAddImage(this, photoSlots - item.cachedKeys.size,
                    stringFromResId(R.string.add_item_hint_bubble_text))
            }
            // The delete is confirmed first. removeAt shifts later photos down one index, and
            // setupPhotos then rebinds every slot.
            iv.onDelete = { context?.run {
                AlertDialog.Builder(this, R.style.Dialog).apply {
                    setTitle(stringFromResId(R.string.add_item_alert_delete_photo_title))
                    setMessage(stringFromResId(R.string.add_item_alert_delete_photo_message))
                    setNegativeButton(stringFromResId(R.string.cancel)) { _, _ -> }
                    setPositiveButton(stringFromResId(R.string.delete)) { _, _ ->
                        item.cachedKeys.removeAt(i)
                        setupPhotos()
                    }
                    show()
                }
            } }
        }

        // After a drag swap, the key list is rebuilt in on-screen slot order. Each slot gives its
        // cache key, or else its URL; empty slots are dropped.
        view!!.findViewById<AddItemPhotosView>(R.id.vAddItemPhotos).didSwap = {
            item.cachedKeys = view!!.findViewById<AddItemPhotosView>(R.id.vAddItemPhotos).ivPhotos.mapNotNull {
                it.cacheKey ?: it.url
            }.toMutableList()
        }

        // The explanatory text is hidden when editing an existing item.
        view!!.findViewById<TextView>(R.id.tvPhotoDescription).apply {
            visibleOrGone(param?.existingItem == null)
        }

        // Re-renders so photo validity and the button state match the new photo list.
        updateItem(item)
    }

    /**
     * Only the first returned key is used, replacing the key at index. An empty list throws from
     * first().
     */
    fun onImageEdited(cacheKeys: List<String>, index: Int) {
        item.cachedKeys[index] = cacheKeys.first()
        setupPhotos()
    }

    /**
     * Appends all returned keys. How many can be shown depends on the slot views.
     */
    fun onImageAdded(cacheKeys: List<String>) {
        item.cachedKeys.addAll(cacheKeys)
        setupPhotos()
    }

    //endregion

    override fun addItemPaymentViewDidConfirm(addItemPaymentView: AddItemPaymentView, onlinePaymentAccepted: Boolean, cashPaymentAccepted: Boolean) {
        // Dismisses the dialog, stores both payment flags, and re-renders so section validity and
        // the fee summary follow the new choice.
        onlinePaymentDialog?.dismiss()
        item.paymentMethodOnline = onlinePaymentAccepted
        item.paymentMethodCash = cashPaymentAccepted
        updateItem(item)
    }

    override fun addItemPaymentViewCreateAccount(addItemPaymentView: AddItemPaymentView) {
        // Hide rather than dismiss, so setupUI can show the same dialog again after the account
        // flow returns.
        onlinePaymentDialog?.hide()
        navigable.addItemReviewFragmentCreatePaymentAccount(this)
    }

    //region helpers

    internal fun updateItem(item: NewItem) {
        // The single render path. It replaces the working item and pushes every field into the
        // section views, so it must not run before setupOptionsContainer has created them.
        this.item = item

        // A missing price or postage cost shows as a dash rather than a formatted amount.
        val itemPrice = item.price?.let { TextUtils.spannablePrice(it) } ?: SpannableString("-")
        val postagePrice = item.deliveryMethodPostageCost?.let { TextUtils.spannablePrice(it) } ?: SpannableString("-")

        photoSectionView.setChecked(item.isImagesValid)
        // Each required section shows either the check or the required marker, never both, driven
        // by the item's own validity flag.
        photoSectionView.setRequired(AddItemSectionRequired(!item.isImagesValid))

        titleSectionView.setChecked(item.isTitleValid)
        titleSectionView.setRequired(AddItemSectionRequired(!item.isTitleValid))
        titleSectionRowView.setTitleValue(item.title)

        categorySectionRowView.setTitleValue(Category.getFullPath(item.pickedCategory))
        conditionSectionRowView.setTitleValue(item.condition.named)

        priceSectionView.setChecked(item.isPriceValid)
        priceSectionView.setRequired(AddItemSectionRequired(!item.isPriceValid))
        priceSectionRowView.setTitle(itemPrice.setFontResId(R.font.sofia_pro_regular))

        purchaseTypeSectionView.setChecked(item.isPurchaseValid)
        purchaseTypeSectionView.setRequired(AddItemSectionRequired(!item.isPurchaseValid))
        purchaseTypeOffersSectionRowView.setDescriptionBool(item.purchaseMethodAcceptOffers)
        purchaseTypeBuyNowSectionRowView.setDescriptionBool(item.purchaseMethodBuyNow)

        paymentTypeSectionView.setChecked(item.isPaymentValid)
        paymentTypeSectionView.setRequired(AddItemSectionRequired(!item.isPaymentValid))
        paymentTypeOnlineSectionRowView.setDescriptionBool(item.paymentMethodOnline)
        paymentTypeCashSectionRowView.setDescriptionBool(item.paymentMethodCash)

        deliveryTypeSectionView.setChecked(item.isDeliveryValid)
        deliveryTypeSectionView.setRequired(AddItemSectionRequired(!item.isDeliveryValid))
        deliveryPostageSectionRowView.setDescriptionBool(item.deliveryMethodPostage)
        deliveryCostCashSectionRowView.setDescription(postagePrice)
        // The postage cost row is hidden unless postage is selected, though its text is always
        // updated.
        deliveryCostCashSectionRowView.visibleOrGone(item.deliveryMethodPostage)
        deliveryCollectionSectionRowView.setDescriptionBool(item.deliveryMethodMeetInPerson)

        descriptionSectionView.setChecked(item.description.isNotEmpty())
        if (item.description.isEmpty()) {
            descriptionSectionRowView.setTitle(stringFromResId(R.string.add_item_description_hint))
        } else {
            descriptionSectionRowView.setTitleValue(item.description)
        }

        locationSectionView.setChecked(item.isLocationValid)
        locationSectionView.setRequired(AddItemSectionRequired(!item.isLocationValid))
        // An item without a location shows a dash.
        locationSectionRowView.setDescription(item.location?.name ?: "-")

        summaryItemPriceRow.setDescription(itemPrice)
        summaryDeliveryRow.setDescription(getSummaryDeliveryDescription(item))
        summaryFeeRow.setDescription(getSummaryFeeDescription(item))
        // Earning is set in the same semibold, larger style as the earning title row.
        summaryEarningRow.setDescription(TextUtils.spannablePrice(item.earning)
            .setFontResId(R.font.sofia_pro_semibold)
            .setFontSize(dimensionInPxFromResId(R.dimen.text_size_medium_large)))

        // These three sections are re-hidden on every render, so making the item free hides them
        // right away.
        purchaseTypeSectionView.visibleOrGone(paymentsAvailable)
        paymentTypeSectionView.visibleOrGone(paymentsAvailable)
        deliveryTypeSectionView.visibleOrGone(paymentsAvailable)

        // Listing or saving is possible only while the item passes its overall validity check.
        view!!.findViewById<Button>(R.id.button).setEnabledAnimated(item.isValid)
    }

    private fun tryUploadItem() {
        // The upload runs as an async task through the base fragment's startAsync.
        startAsync(task = AddItemReviewFragmentTryUploadItem(this))
    }

    /**
     * Requires params with a non-null existingItem; otherwise the !! throws. It mutates that Item
     * in place. isFree is derived as price == 0.0, so a null price gives false, and a null postage
     * cost is stored as 0.0.
     */
    internal fun buildEditedItem() {
        param!!.existingItem!!.name = item.title
        param!!.existingItem!!.description = item.description
        param!!.existingItem!!.newCategory = item.pickedCategory
        param!!.existingItem!!.conditionType = item.condition.apiCode
        param!!.existingItem!!.isFree = item.price == 0.0
        param!!.existingItem!!.location = item.location

        param!!.existingItem!!.price = item.price
        param!!.existingItem!!.purchaseMethodAcceptOffers = item.purchaseMethodAcceptOffers
        param!!.existingItem!!.purchaseMethodBuyNow = item.purchaseMethodBuyNow

        param!!.existingItem!!.paymentMethodOnline = item.paymentMethodOnline
        param!!.existingItem!!.paymentMethodCash = item.paymentMethodCash
        param!!.existingItem!!.deliveryMethodPostage = item.deliveryMethodPostage
        param!!.existingItem!!.deliveryMethodPostageCost = item.deliveryMethodPostageCost ?: 0.0
        param!!.existingItem!!.deliveryMethodMeetInPerson = item.deliveryMethodMeetInPerson
    }

    //endregion
}
