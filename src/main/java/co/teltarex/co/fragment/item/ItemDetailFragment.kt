/*
 * Shows one marketplace item and routes every user action on it to the host through the Navigable
 * interface. The item is fetched once the enter transition ends, then reloaded quietly on resume
 * and after any offer change. Each load feeds setupScreen, which rebuilds every section from the
 * shared item field. The similar-items list, the more-items list and the offer pager adapter are
 * created once and reused across these rebuilds. Scroll position and the selected offer page are
 * kept in fields, so a rebuild or a recreated view returns to the same place.
 */
package co.teltarex.co.fragment.item

import android.content.Intent
import android.os.Parcelable
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.widget.Button
import android.widget.ImageView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import co.teltarex.co.Analytics
import co.teltarex.co.ItemDetailEvent
import co.teltarex.co.R
import co.teltarex.co.activity.base.BaseActivity
import co.teltarex.co.adapter.CompactOfferPagerAdapter
import co.teltarex.co.adapter.ItemGroupsAdapter
import co.teltarex.co.adapter.base.BaseRecyclerAdapter
import co.teltarex.co.adapter.base.ModelAdapterViews
import co.teltarex.co.adapter.decorators.HorizontalSpacingDecorator
import co.teltarex.co.extension.formattedDate
import co.teltarex.co.extension.getDp
import co.teltarex.co.extension.parseDate
import co.teltarex.co.extension.setHeight
import co.teltarex.co.extension.setTopMargin
import co.teltarex.co.extension.setWidth
import co.teltarex.co.extension.stringFromResId
import co.teltarex.co.extension.stringQuantityFromResId
import co.teltarex.co.extension.style
import co.teltarex.co.extension.visibleOrGone
import co.teltarex.co.extension.visibleOrInvisible
import co.teltarex.co.fragment.base.BaseFragment
import co.teltarex.co.fragment.base.INavigable
import co.teltarex.co.manager.Manager
import co.teltarex.co.manager.interfaces.IUserManager
import co.teltarex.co.model.Category
import co.teltarex.co.model.Item
import co.teltarex.co.model.NamedFun
import co.teltarex.co.model.Offer
import co.teltarex.co.model.Response
import co.teltarex.co.net.abstract_.IGroupService
import co.teltarex.co.net.abstract_.IItemService
import co.teltarex.co.net.abstract_.IUserService
import co.teltarex.co.utils.IModifyOffer
import co.teltarex.co.utils.TextUtils
import co.teltarex.co.view.ActionBarParams
import co.teltarex.co.view.HeaderView
import co.teltarex.co.view.ItemBottomButtonsView
import co.teltarex.co.view.ItemBottomButtonsViewNavigable
import co.teltarex.co.view.ItemStatsView
import co.teltarex.co.view.RecyclerViewManager
import co.teltarex.co.view.TradingCompactOfferView
import co.teltarex.co.view.TradingDetailsView
import co.teltarex.co.view.Widget
import co.teltarex.co.view.dialogs.Dialogs
import co.teltarex.co.view.entities.row.UserEntityRow

import io.supercharge.shimmerlayout.ShimmerLayout

import kotlinx.android.parcel.Parcelize
import kotlinx.android.synthetic.main.fragment_item_detail.*
import kotlinx.android.synthetic.main.fragment_item_detail.view.*
import kotlinx.android.synthetic.main.fragment_item_detail_about.*
import kotlinx.android.synthetic.main.fragment_item_detail_about.view.tvValue
import kotlinx.android.synthetic.main.fragment_item_detail_about.view.vFirstContainer
import kotlinx.android.synthetic.main.fragment_item_detail_about.view.vHeader
import kotlinx.android.synthetic.main.fragment_item_detail_about.view.vSecondContainer
import kotlinx.android.synthetic.main.fragment_item_detail_about.view.vThirdContainer
import kotlinx.android.synthetic.main.fragment_item_detail_groups.*
import kotlinx.android.synthetic.main.fragment_item_detail_payments.*
import kotlinx.android.synthetic.main.fragment_item_detail_seller_info.*
import kotlinx.android.synthetic.main.fragment_item_detail_stats.*

class ItemDetailFragment :
	BaseFragment<ItemDetailFragment.Navigable, ItemDetailFragment.Param>(),
	IModifyOffer, TradingDetailsView.Navigable,
	ItemBottomButtonsViewNavigable {

	// Services
	internal val groupService: IGroupService by lazy(ItemDetailFragmentGroupService)
	// Internal rather than private, like groupService and item, so code elsewhere in the module
	// can reach it; here it loads similar items and sets the favourite flag.
	internal val itemService: IItemService by lazy(ItemDetailFragmentItemService)
	// Used only by setupMoreItems to page through the seller's other items.
	private val userService: IUserService by lazy(UserServiceProvider)
	// Fetched eagerly when the fragment is built; only its paymentsEnabled flag is read here.
	private val userManager: IUserManager = Manager.get(IUserManager::class.java)

	// Actionbar
	override val actionBarParams = ActionBarParams(translucentActionBar = true)

	// Group
	private lateinit var groupsRV: RecyclerView

	// Similar and more items
	private var recyclerViewManagerSimilarItems: RecyclerViewManager<Item, ModelAdapterViews.EntityBoxItem>? = null
	// Both managers stay null until the first setupScreen, then live as long as the fragment, so
	// later rebuilds reuse them instead of starting new paging.
	private var recyclerViewManagerMoreItems: RecyclerViewManager<Item, ModelAdapterViews.EntityBoxItem>? = null

	// Item
	internal lateinit var item: Item

	// Offers
	private var offerAdapter: CompactOfferPagerAdapter? = null
	// Updated by the pager listener and reapplied after the adapter is set, so a reload keeps
	// showing the offer the user last swiped to.
	private var currentOfferIndex = 0
	// Held so setupOffer can detach the previous listener before adding a new one; without it,
	// each rebuild would add one more listener.
	private var offerPageListener: ViewPager.OnPageChangeListener? = null

	// Written in onPause and read back in setupUI.
	private var scrollPositionY: Int = 0

	// The three placeholders that shimmer during a load; the gallery container must be a
	// ShimmerLayout for the cast to succeed.
	override val shimmerLoadingViews: List<ShimmerLayout>
		get() = listOf(
			vGalleryContainer as ShimmerLayout,
			vItemHeader.slTitle,
			vDescription.slDescription
		)

	override val layoutResourceId: Int
		get() = R.layout.fragment_item_detail
	override val fragment: ItemDetailFragment
		get() = this
	// Guests may open this screen, so actions that need an account check
	// isRequiredUserLoginAccessEnabled first.
	override val nonSignedUserAccessAllowed: Boolean
		get() = true

	// The host implements these; every user action here is forwarded with this fragment as the
	// first argument, and the fragment itself never navigates.
	interface Navigable : INavigable, IModifyOffer.Navigable {
		fun itemDetailFragmentDidSelectItem(itemDetailFragment: ItemDetailFragment, itemId: String)
		fun itemDetailFragmentDidSelectGroup(itemDetailFragment: ItemDetailFragment, groupId: String)
		fun itemDetailFragmentDidSelectUser(itemDetailFragment: ItemDetailFragment, userId: String)
		fun itemDetailFragmentDidSelectUserReviews(itemDetailFragment: ItemDetailFragment, userId: String)
		fun itemDetailFragmentOnEdit(itemDetailFragment: ItemDetailFragment, item: Item)
		fun itemDetailFragmentOnReportItem(itemDetailFragment: ItemDetailFragment, itemId: String)
		fun itemDetailFragmentOnShare(itemDetailFragment: ItemDetailFragment, item: Item)
		fun itemDetailFragmentOnSellerProtection(itemDetailFragment: ItemDetailFragment)
		fun itemDetailFragmentOnBuyerProtection(itemDetailFragment: ItemDetailFragment)
		fun itemDetailFragmentOnGroupsFeaturedIn(itemDetailFragment: ItemDetailFragment, itemId: String)
		fun itemDetailFragmentOnSearch(itemDetailFragment: ItemDetailFragment, category: Category)
		fun itemDetailFragmentOnChat(itemDetailFragment: ItemDetailFragment, userId: String)
		fun itemDetailFragmentOnViewImages(itemDetailFragment: ItemDetailFragment, item: Item, index: Int)
		fun itemDetailFragmentDidClose(itemDetailFragment: ItemDetailFragment)
		fun itemDetailFragmentOnAddItemToGroups(itemDetailFragment: ItemDetailFragment, itemId: String)
		fun itemDetailFragmentOnBuyNow(itemDetailFragment: ItemDetailFragment, item: Item)
		fun itemDetailFragmentOnOffersOnItem(itemDetailFragment: ItemDetailFragment, item: Item, type: Offer.Type, state: Offer.AbsoluteState)
	}

	// Parcelable so the item id can be stored in a Bundle; it is the only input the screen needs
	// to load.
	@Parcelize data class Param(val itemId: String) : Parcelable

	// True only for non-free items when the user manager reports payments enabled; it controls the
	// payments section, the header and the bottom buttons.
	private val paymentsAvailable: Boolean
		get() = !item.isFree && userManager.paymentsEnabled

	override fun onEnterTransitionAnimationEnd() {
		super.onEnterTransitionAnimationEnd()

		// The first load happens here, after the transition. If the item is already present, for
		// example when the view is rebuilt, nothing is fetched.
		if (!::item.isInitialized) getItem()
	}

	override fun setupUI() {
		// Restore scroll position
		scrollView.scrollY = scrollPositionY

		// Before the first load finishes there is no item, so only the saved scroll position is
		// applied and the screen is filled once the load completes.
		if (::item.isInitialized) setupScreen()

		// param must be set, or the !! throws; the view event is logged on every setupUI call.
		Analytics.log(ItemDetailEvent(param!!.itemId))
	}

	override fun onResume() {
		super.onResume()
		// Reloads only when an item already exists, without overlay or shimmer, so the current
		// content stays visible while it refreshes.
		if (::item.isInitialized) getItem(false, false)
	}

	internal fun setupScreen() {
		// A deleted item gets a toast and the host is asked to close; no section is set up.
		if (item.deleted) {
			toast(stringFromResId(R.string.item_deleted))
			navigable.itemDetailFragmentDidClose(this@ItemDetailFragment)
			return
		}

		// Each step reads the shared item field. setupTexts runs setupAboutItem, setupPayments and
		// setupReportOrDeleteItem; setupOnClickListeners comes last and attaches the report/delete
		// handler.
		setupCategory()
		setupOffer()
		setupGroupsContainer()
		setupSimilarItems()
		setupMoreItems()
		setupButtons()
		setupPhotos()
		setupTexts()
		setupStats()
		setupSellerInformation()
		setupActionBar()
		setupOnClickListeners()
	}

	override fun onPause() {
		super.onPause()
		// Save scroll position
		scrollPositionY = scrollView.scrollY
	}

	// Setup
	internal fun getItem(overlayLoading: Boolean = false, shimmerLoading: Boolean = true) {
		// Defaults show shimmer placeholders. onResume passes (false, false) for a silent refresh,
		// and the offer callbacks pass (true, false) for an overlay spinner.
		startAsync(overlayLoading, shimmerLoading, ItemDetailFragmentGetItem(this))
	}

	/**
	 * Back button
	 */
	override fun handleBackPress(): Boolean {
		// Always consumes the back press and leaves closing to the host.
		navigable.itemDetailFragmentDidClose(this)
		return true
	}

	// Callbacks of interfaces
	override fun tradingDetailsViewOnUser(tradingDetailsView: TradingDetailsView, userId: String) {
		navigable.itemDetailFragmentDidSelectUser(this, userId)
	}

	override fun tradingDetailsViewOnItem(tradingDetailsView: TradingDetailsView, itemId: String) {
		navigable.itemDetailFragmentDidSelectItem(this, itemId)
	}

	// Setup views
	private fun setupActionBar() {
		// The back button is always set. The right side depends on ownership: another user's item
		// gets favourite and share, an own unsold item gets share only, and an own sold item gets
		// no right button.
		with(actionBarParams) {
			// Back
			leftButton = ActionBarParams.Image.createBack()
		}

		if (!item.isMine) {
			with(actionBarParams) {
				// Favorite
				val favIcon = if (item.isFavourite)
					R.drawable.ic_favourite_true_circle_tertiary
				else
					R.drawable.ic_favourite_false_circle_tertiary
				// The icon reflects the current isFavourite value; setAsFavorite calls
				// setupActionBar again after a successful toggle, so the icon flips.
				rightButton = ActionBarParams.Image(favIcon, { setAsFavorite() }, padding = 8)

				// Share
				rightButton1 = ActionBarParams.Image(R.drawable.ic_share_circle, { shareItem() }, padding = 8)
			} // with

		} else if (!item.isSold) {
			with(actionBarParams) {
				// Share
				rightButton = ActionBarParams.Image(R.drawable.ic_share_circle, { shareItem() }, padding = 8)
			} // with
		} else {
			actionBarParams.rightButton = null
		}

		(requireActivity() as BaseActivity<*, *>).updateToolbar(actionBarParams)
	}

	private fun setupCategory() {
		val categoryBuildSpan = SpannableStringBuilder()
		// Each category in the tree becomes a clickable span that opens a search for that
		// category.
		val categorySpannables = item.categoryTree.map { category ->
			TextUtils.spannable(
				string = category.name,
				onClick = { searchCategoryItems(category) }
			)
		}

		categorySpannables.forEachIndexed { index, spannable ->
			categoryBuildSpan.append(spannable)
			// The separator goes only between entries, so the tree [Home, Furniture, Chairs] reads
			// "Home · Furniture · Chairs" with nothing after the last.
			if (index != item.categoryTree.lastIndex) categoryBuildSpan.append(" \u00b7 ")
		}

		// Without LinkMovementMethod the TextView does not pass taps to the clickable spans.
		tvCategory.movementMethod = LinkMovementMethod.getInstance()
		tvCategory.text = categoryBuildSpan
	}

	internal fun searchCategoryItems(category: Category) {
		navigable.itemDetailFragmentOnSearch(this, category)
	}

	/**
	 * Offer widget area
	 */
	private fun setupOffer() {
		vpOffer.hasAllPagesSameHeight = true

		// With no offer widget, both the header and the offer area are hidden and nothing else
		// here runs.
		if (item.offerWidget == null) {
			vOfferHeaderContainer.visibleOrGone(false)
			vOfferRoot.visibleOrGone(false)
			return
		}

		val offerWidget = item.offerWidget

		// Each offer gets a back-reference to this item before it is handed to the views below.
		offerWidget!!.offers.forEach { it.item = item }

		var showHeader = false
		var rootIsVisible = false

		// Chooses header and body visibility from type and state. Accepted or pending offers
		// always show the body; a selling pending widget also shows the header when there is more
		// than one offer. Declined with totalOffersCount 3 shows only the header, and declined
		// with 1 shows only the body.
		when (offerWidget.type to offerWidget.state) {

			Offer.Type.SELLING to Offer.WidgetState.ACCEPTED -> {
				rootIsVisible = true
			}

			Offer.Type.SELLING to Offer.WidgetState.PENDING -> {
				showHeader = offerWidget.totalOffersCount > 1
				rootIsVisible = true
			}

			Offer.Type.SELLING to Offer.WidgetState.DECLINED -> {
				showHeader = offerWidget.totalOffersCount > 1
				rootIsVisible = offerWidget.totalOffersCount == 1
			}

			Offer.Type.BUYING to Offer.WidgetState.ACCEPTED,
			Offer.Type.BUYING to Offer.WidgetState.PENDING -> {
				rootIsVisible = true
			}

			Offer.Type.BUYING to Offer.WidgetState.DECLINED -> {
				showHeader = offerWidget.totalOffersCount > 1
				rootIsVisible = offerWidget.totalOffersCount == 1
			}
		}

		vOfferHeaderContainer.visibleOrGone(showHeader)
		// The body stays hidden when the offers list is empty, even if the state table allowed it.
		vOfferRoot.visibleOrGone(rootIsVisible && offerWidget.offers.size > 0)

		// SetupHeader
		if (showHeader) {
			val headerView = HeaderView(vOfferHeader)
			with(headerView) {
				setOfferCount(offerWidget.totalOffersCount, offerWidget.type, offerWidget.state) {
					// Tapping the count opens the full offer list for this widget's type and
					// absolute state.
					navigable.itemDetailFragmentOnOffersOnItem(this@ItemDetailFragment, item, offerWidget.type, offerWidget.state.absolute)
				}

				btnSecondary.style(Widget.Paperclip.Button::secondary)
			}
		}

		if (rootIsVisible) {
			// A single offer uses the compact view; two or more use the pager with its page
			// indicator.
			val hasOneOffer = offerWidget.offers.size == 1
			vOffer.visibleOrGone(hasOneOffer)
			vpOffer.visibleOrGone(!hasOneOffer)
			vpIndicatorOffer.visibleOrGone(!hasOneOffer)

			if (hasOneOffer) {
				TradingCompactOfferView(vOffer).set(offerWidget.offers.first(), this@ItemDetailFragment, this@ItemDetailFragment, false)
			} else {
				// With 16dp side padding and clipToPadding off, neighbouring pages show at the
				// edges, with an 8dp gap between pages.
				val spacing = 16.getDp()
				vpOffer.setPadding(spacing, 0, spacing, 0)
				vpOffer.clipToPadding = false
				vpOffer.pageMargin = spacing / 2

				// Removes the listener from the previous rebuild before registering a fresh one.
				offerPageListener?.let { vpOffer.removeOnPageChangeListener(it) }
				offerPageListener = object : ViewPager.OnPageChangeListener {
					override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

					override fun onPageSelected(position: Int) {
						currentOfferIndex = position
					}

					override fun onPageScrollStateChanged(state: Int) {}
				}
				vpOffer.addOnPageChangeListener(offerPageListener!!)

				vOfferHeaderContainer.setBackgroundResource(0)
				// On a reload the existing adapter only receives the new offers, so the pager
				// keeps its adapter object.
				if (offerAdapter != null) {
					offerAdapter!!.update(offerWidget.offers.toList())
				} else {
					// The last lambda reads item.offerWidget when it is tapped, not the widget
					// captured here, so it acts on the latest reload and does nothing if the
					// widget is gone.
					offerAdapter = CompactOfferPagerAdapter(this, this, offerWidget.offers.toList(), offerWidget.totalOffersCount) {
						item.offerWidget?.let { widget ->
							navigable.itemDetailFragmentOnOffersOnItem(this@ItemDetailFragment, item, widget.type, widget.state.absolute)
						}
					}
				}
				vpOffer.adapter = offerAdapter
				// Restores the page remembered by the listener.
				vpOffer.currentItem = currentOfferIndex

				// Indicator when more than 1
				vpIndicatorOffer.setViewPager(vpOffer)
			}
		}
	}

	// Photos
	private fun setupPhotos() {
		// The gallery reports the tapped image index, which is passed on so the image viewer can
		// open at that position.
		vGalleryContainer.setup(item) {
			navigable.itemDetailFragmentOnViewImages(this, item, it)
		}
	}

	// Header + Description
	private fun setupTexts() {
		vItemHeader.setup(item, paymentsAvailable)

		setupAboutItem()
		setupPayments()
		setupReportOrDeleteItem()
	}

	// Statistics (must be owner)
	private fun setupStats() {
		// Only the owner sees statistics.
		if (!item.isMine) return

		// ViewStub.inflate throws once the stub has been replaced, so on later rebuilds the
		// exception is swallowed and the already-inflated views are reused.
		try {
			vStatsContainer.inflate()
		} catch (e: Exception) {

		}

		ItemStatsView(requireView()).set(item)

		vStatsHeader.tvHeader.text = stringFromResId(R.string.item_stats)
		vStatsHeader.btnHeaderSecondary.visibleOrGone(true)
		(vStatsHeader.btnHeaderSecondary as Button).apply {
			text = stringFromResId(R.string.item_stats_mark)
			style(Widget.Paperclip.Button::secondary)
			// For a sold item the mark button is hidden, and this return leaves setupStats
			// entirely, so no click listener is attached.
			if (item.isSold) {
				visibleOrGone(false)
				return
			}

			// Shown only for the owner's unsold item.
			setOnClickListener(MarkAsSoldClickListener(this@ItemDetailFragment))
		}
	}

	// About this item
	private fun setupAboutItem() {
		// The same ViewStub pattern as setupStats: inflate on the first pass and ignore the
		// exception on later passes.
		try {
			viewStubAboutItemContainer.inflate()
		} catch (e: Exception) { }

		vAboutItemContainer.apply {
			vHeader.tvHeader.text = stringFromResId(R.string.item_detail_about_this_item)

			vFirstContainer.apply {
				ivTypeIcon.setImageResource(R.drawable.ic_condition)
				tvType.text = stringFromResId(R.string.condition)
				tvValue.text = item.conditionTypeName
			}

			vSecondContainer.apply {
				ivTypeIcon.setImageResource(R.drawable.ic_location)
				tvType.text = stringFromResId(R.string.location)
				// The item must have a location; a null one throws here.
				tvValue.text = item.location!!.name
			}

			vThirdContainer.apply {
				ivTypeIcon.setImageResource(R.drawable.ic_uploaded_date)
				tvType.text = stringFromResId(R.string.item_detail_uploaded)
				// The raw created value is parsed and then reformatted for display.
				tvValue.text = parseDate(item.created).formattedDate()
			}
		}

		vDescription.text = item.description
	}

	// Payments
	private fun setupPayments() {
		try {
			viewStubPaymentsContainer.inflate()
		} catch (e: Exception) { }

		// The section is inflated every time but only shown when paymentsAvailable is true.
		vPaymentsRoot.visibleOrGone(paymentsAvailable)

		vPaymentsContainer.apply {
			vHeader.apply {
				tvHeader.text = stringFromResId(R.string.item_detail_payments_title)

				// The header's edit button is reused as a 16dp info icon; the owner gets seller
				// protection and everyone else gets buyer protection.
				btnHeaderEdit.visibleOrGone(true)

				(btnHeaderEdit as ImageView).let {
					it.setImageResource(R.drawable.ic_info)
					it.setHeight(16.getDp())
					it.setWidth(16.getDp())
					it.setOnClickListener {
						if (item.isMine) {
							navigable.itemDetailFragmentOnSellerProtection(this@ItemDetailFragment)
						} else {
							navigable.itemDetailFragmentOnBuyerProtection(this@ItemDetailFragment)
						}
					}
				}
			}

			vFirstContainer.apply {
				ivTypeIcon.setImageResource(R.drawable.ic_payments)
				tvType.text = stringFromResId(R.string.item_detail_payments_row_payment_title)
				// Both flags give the combined label, one flag gives its own label, and neither
				// gives "-".
				tvValue.text = when {
					item.paymentMethodCash && item.paymentMethodOnline
						-> stringFromResId(R.string.item_detail_payments_row_payment_both)
					item.paymentMethodOnline
						-> stringFromResId(R.string.item_detail_payments_row_payment_online)
					item.paymentMethodCash
						-> stringFromResId(R.string.item_detail_payments_row_payment_cash)
					else
						-> "-"
				}
			}

			vSecondContainer.apply {
				ivTypeIcon.setImageResource(R.drawable.ic_delivery)
				tvType.text = stringFromResId(R.string.item_detail_payments_row_delivery_title)
				tvValue.text = item.deliveryDescription
			}

			// Payments needs only two rows, so the third is hidden.
			vThirdContainer.visibleOrGone(false)
		}
	}

	// Report or Delete Item
	private fun setupReportOrDeleteItem() {
		vReportOrDeleteItemContainer.apply {
			// The same row serves as delete for the owner and report for everyone else; its tap is
			// wired in setupOnClickListeners.
			if (item.isMine) {
				ivTypeIcon.setImageResource(R.drawable.ic_delete_item)
				tvType.text = stringFromResId(R.string.own_user_item_delete)
			} else {
				ivTypeIcon.setImageResource(R.drawable.ic_report)
				tvType.text = stringFromResId(R.string.user_item_overview_report_item)
			}
		}
	}

	// Seller information (not for own item)
	private fun setupSellerInformation() {
		// No seller block for the user's own item.
		if (item.isMine) return

		try {
			vSellerInfoContainer.inflate()
		} catch (e: Exception) { }

		// The seller must be present; a null user throws here.
		UserEntityRow(vSellerInfo).set(item.user!!)

		// A missing rating falls back to 0 stars, and a missing reviews count uses 0 to pick the
		// plural form.
		vRatingBar.rating = item.user?.starRating ?: 0
		tvReviewsCount.text = item.user?.reviewsCount.toString()
		tvReviews.text = stringQuantityFromResId(R.plurals.seller_information_reviews, item.user?.reviewsCount ?: 0)

		vRating.setOnClickListener {
			navigable.itemDetailFragmentDidSelectUserReviews(this@ItemDetailFragment, item.userId)
		}

		bMessage.setOnClickListener {
			// Guests are stopped here before any chat is opened.
			if (!navigable.isRequiredUserLoginAccessEnabled()) return@setOnClickListener
			navigable.itemDetailFragmentOnChat(this@ItemDetailFragment, item.userId)
		}

		vSellerInfo.setOnClickListener {
			navigable.itemDetailFragmentDidSelectUser(this@ItemDetailFragment, item.userId)
		}
	}

	// Setup Listeners
	private fun setupOnClickListeners() {
		vReportOrDeleteItemContainer.setOnClickListener {
			if (!navigable.isRequiredUserLoginAccessEnabled()) return@setOnClickListener
			// The login check runs before the listener object is built and handed the tap.
			OnDeleteOrReportClickListener(this@ItemDetailFragment).onClick(it)
		}
	}

	// Buttons
	private fun setupButtons() {
		// The bottom buttons get this fragment as their navigable, so their taps arrive in the
		// itemBottomButtonsView* methods below.
		vBottomButtons.setup(item, paymentsAvailable, this@ItemDetailFragment)
	}

	// Setup Add Group
	internal fun setupGroupsContainer() {
		// Called again by removeItemFromGroup after a removal, so the inflate must tolerate an
		// already-inflated stub.
		try {
			vGroupsContainer.inflate()
		} catch (e: Exception) { }

		groupsRV = rvGroups

		groupsRV.isNestedScrollingEnabled = false
		// The list is pulled up 8dp under the header by default; only the owner's unsold item,
		// which shows the add button, resets this to 0.
		groupsRV.setTopMargin((-8).getDp())

		vGroupsHeader.apply {
			tvHeader.text = stringFromResId(R.string.item_overview_groups_featured_in)

			if (item.isMine) {
				if (!item.isSold) {
					btnHeaderSecondary.style(Widget.Paperclip.Button::secondary)
					btnHeaderSecondary.text = stringFromResId(R.string.groups_view_add_to_group)
					btnHeaderSecondary.visibleOrInvisible(true)
					btnHeaderSecondary.setOnClickListener {
						navigable.itemDetailFragmentOnAddItemToGroups(this@ItemDetailFragment, item.id)
					}

					// Add margin to RV else it will overlap Header
					groupsRV.setTopMargin(0.getDp())
				} else {
					btnHeaderSecondary.visibleOrInvisible(false)
				}
			}
		} // vGroupsHeader

		// Check how many groups
		if (item.groups == null) {
			tvNoGroups.visibleOrGone(true)
			bViewAll.visibleOrGone(false)
			groupsRV.visibleOrGone(false)
			return
		}

		// Hide No Groups
		tvNoGroups.visibleOrGone(false)

		// "View all" appears only when there are more than three groups, because the list below
		// shows at most three.
		bViewAll.visibleOrGone(item.groups!!.size > 3)
		bViewAll.setOnClickListener {
			navigable.itemDetailFragmentOnGroupsFeaturedIn(this@ItemDetailFragment, item.id)
		}
		// Setup adapter layout manager of RV Groups
		setupGroupsRV()
	}

	private fun setupGroupsRV() {
		// An empty list still shows the "no groups" text, but the recycler stays visible.
		if (item.groups!!.isEmpty()) tvNoGroups.visibleOrGone(true)
		groupsRV.visibleOrGone(true)

		// Takes at most the first three groups: five groups give subList(0, 3) and two give
		// subList(0, 2). Taps open either the action dialog or the group itself.
		val itAdapter = ItemGroupsAdapter(
			if (item.groups == null) arrayListOf() else {
				item.groups?.subList(0, if (item.groups!!.size <= 3) item.groups!!.size else 3)
			}!!,
			::openDialog, ::openGroup
		)

		groupsRV.adapter = itAdapter
		groupsRV.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
	}

	// Similar Items
	private fun setupSimilarItems() {
		vSimilarItems.tvHorizontalRecyclerHeader.text = stringFromResId(R.string.item_detail_similar_items)

		// Built once. It asks itemService for pages by limit and offset, and hides or shows the
		// horizontal list depending on whether the result was empty. The callbacks reach the views
		// through safe calls.
		if (recyclerViewManagerSimilarItems == null) {
			val adapter = BaseRecyclerAdapter(ModelAdapterViews.EntityBoxItem::class, SimilarItemBinder(this))

			recyclerViewManagerSimilarItems = RecyclerViewManager(
				adapter,
				getRemoteData = { limit, offset, requestCallback ->
					itemService.getSimilarItems(item.id, limit, offset, requestCallback)
				},
				// Callback nothing found
				gotEmptyData = {
					vSimilarItems?.rvHorizontal?.visibleOrGone(false)
				},
				// Callback when data found
				gotNonEmptyData = {
					vSimilarItems?.rvHorizontal?.visibleOrGone(true)
				})
		}

		// This block runs only while the list has no adapter. Later rebuilds skip it, so the
		// spacing decoration is not added twice and the first page is not fetched again.
		if (vSimilarItems.rvHorizontal.adapter == null) {
			val llm = LinearLayoutManager(
				context,
				RecyclerView.HORIZONTAL,
				false
			)

			vSimilarItems.rvHorizontal.addItemDecoration(HorizontalSpacingDecorator())
			recyclerViewManagerSimilarItems?.onCreateView(vSimilarItems.rvHorizontal, null, llm)
			// Starts the first fetch for this list.
			recyclerViewManagerSimilarItems?.getData(true, false)
		}
	}

	// More User Items
	private fun setupMoreItems() {
		// The user's own item hides the seller's-other-items row completely.
		if (item.isMine) {
			vMoreItems.visibleOrGone(false)
			return
		}

		vMoreItems.tvHorizontalRecyclerHeader.text = stringFromResId(R.string.item_detail_more_items)
		vMoreItems.tvHorizontalRecyclerViewAll.visibleOrGone(true)
		vMoreItems.tvHorizontalRecyclerViewAll.setOnClickListener {
			navigable.itemDetailFragmentDidSelectUser(this@ItemDetailFragment, item.userId)
		}

		if (recyclerViewManagerMoreItems == null) {
			// Items come from the seller's id; note that userService.getItems takes limit,
			// callback, a flag and then offset, unlike itemService.getSimilarItems.
			val adapter = BaseRecyclerAdapter(ModelAdapterViews.EntityBoxItem::class, ItemDetailFragmentMoreItemsAdapterBinder(this))

			recyclerViewManagerMoreItems = RecyclerViewManager(
				adapter,
				getRemoteData = { limit, offset, requestCallback ->
					userService.getItems(item.userId, limit, requestCallback, true, offset)
				},
				// Callback nothing found
				gotEmptyData = {
					vMoreItems?.rvHorizontal?.visibleOrGone(false)
				},
				// Callback when data found
				gotNonEmptyData = {
					vMoreItems?.rvHorizontal?.visibleOrGone(true)
				})
		}

		if (vMoreItems.rvHorizontal.adapter == null) {
			val llm = LinearLayoutManager(
				context,
				RecyclerView.HORIZONTAL,
				false
			)

			vMoreItems.rvHorizontal.addItemDecoration(HorizontalSpacingDecorator())
			recyclerViewManagerMoreItems?.onCreateView(vMoreItems.rvHorizontal, null, llm)
			recyclerViewManagerMoreItems?.getData(true, false)
		}
	}

	// Methods
	private fun openDialog(groupId: String) {
		// Builds the menu for a tapped group. Every user gets "visit"; the owner also gets "remove
		// from group" and everyone else gets "join".
		val visitGroup = NamedFun(stringFromResId(R.string.user_item_dialog_visit_group)) { openGroup(groupId) }
		val joinGroup = NamedFun(stringFromResId(R.string.user_item_dialog_join_group)) {
			// A successful join opens the group; errors are silently dropped.
			groupService.requestJoin(groupId, Response(
				onResponse = { openGroup(groupId) },
				onError = { }
			))
		}
		val removeItemFromGroup = NamedFun(stringFromResId(R.string.item_remove_from_group)) {
			// On success the group is removed from the local list and the whole groups section is
			// rebuilt, so the change shows without reloading the item.
			groupService.removeItem(groupId, item.id, Response(
				onResponse = {
					item.groups?.removeAll { it.id == groupId }
					setupGroupsContainer()
				},
				onError = { }
			))
		}

		Dialogs.showListMenu(
			context,
			listOf(visitGroup, if (item.isMine) removeItemFromGroup else joinGroup)
		)
	}

	private fun openGroup(groupId: String) {
		navigable.itemDetailFragmentDidSelectGroup(this@ItemDetailFragment, groupId)
	}

	/**
	 * Methods to interact with the fragment
	 */
	private fun shareItem() {
		navigable.itemDetailFragmentOnShare(this, item)
	}

	// With the defaults, it flips this item's own isFavourite flag. When currentStatus is given,
	// the new value is its negation and the item's flag is left unchanged; only the action bar
	// calls this, and it uses the defaults.
	private fun setAsFavorite(itemId: String = param?.itemId!!, currentStatus: Boolean? = null) {
		if (!navigable.isRequiredUserLoginAccessEnabled()) return

		val favourite = if (currentStatus != null) !currentStatus else !item.isFavourite

		// The server is updated first. Only on success are the local flag and the icon changed and
		// the broadcast sent; errors leave everything as it was.
		itemService.setFavourite(
			favourite,
			itemId,
			Response(
				onResponse = {
					if (currentStatus == null) item.isFavourite = favourite
					setupActionBar()

					// Send broadcast
					val intent = Intent().apply {
						// The broadcast carries the item id and the new favourite value and is
						// sent through the hosting activity.
						action = "co.teltarex.co.broadcasts.FavoriteBroadcastReceiver"
						putExtra("itemId", itemId)
						putExtra("favourite", favourite)
					}

					requireActivity().sendBroadcast(intent)
				},
				onError = { }
			)
		)
	}

	// IModifyOffer callbacks
	override fun onAccepted(offer: Offer) = getItem(true, false)
	// Every offer change has the same effect: the item is reloaded with the overlay loader and no
	// shimmer, so the offer widget, buttons and stats are rebuilt from fresh data.
	override fun onDeclined(offer: Offer) = getItem(true, false)
	override fun onWithdrawn(offer: Offer) = getItem(true, false)
	override fun onDeleted(offer: Offer) = getItem(true, false)
	override fun onMarkedAsCollected(offer: Offer) = getItem(true, false)
	override fun onMarkedAsDispatched(offer: Offer) = getItem(true, false)
	override fun onMarkedAsComplete(offer: Offer) = getItem(true, false)

	/**
	 * ItemBottomButtonsViewNavigable implementations
	 */
	override fun itemBottomButtonsViewOnSellSimilar(itemBottomButtonsView: ItemBottomButtonsView, item: Item) {
		// "Sell similar" is routed through the IModifyOffer relist callback instead of a Navigable
		// method.
		navigable.iModifyOfferOnRelistItem(this@ItemDetailFragment, item)
	}

	override fun itemBottomButtonsViewOnEditItem(itemBottomButtonsView: ItemBottomButtonsView, item: Item) {
		navigable.itemDetailFragmentOnEdit(this, item)
	}

	override fun itemBottomButtonsViewOnMessage(itemBottomButtonsView: ItemBottomButtonsView, item: Item) {
		// Messaging from the bottom bar does not check login here, unlike the chat button in the
		// seller section.
		navigable.iModifyOfferOnMessage(this, item.userId)
	}

	override fun itemBottomButtonsViewOnBuyNow(itemBottomButtonsView: ItemBottomButtonsView, item: Item) {
		// Buying and making an offer both require a signed-in user first.
		if (!navigable.isRequiredUserLoginAccessEnabled()) return
		navigable.itemDetailFragmentOnBuyNow(this, item)
	}

	override fun itemBottomButtonsViewOnMakeOffer(itemBottomButtonsView: ItemBottomButtonsView, item: Item) {
		if (!navigable.isRequiredUserLoginAccessEnabled()) return
		navigable.iModifyOfferOnMakeOffer(this, item)
	}
}
