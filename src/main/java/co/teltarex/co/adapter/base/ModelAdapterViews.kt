/*
 * Defines view holders for list rows, headers, footers and entity cards. Each nested class
 * inflates one layout into rootView in the base constructor, then looks up its child views once,
 * so adapters can bind data without repeated lookups. Most classes only expose views, but a few
 * bind models themselves: EntityRowBig, CreditRow and TransactionRow. TransactionRow fills a main
 * and an additional half through the fixed IRow step order and routes taps to a Navigable host.
 * BaseRow shows or hides optional left and right views based on two enums, and EntityBox forwards
 * its loading flag to the wrapped box view. The companion get builds any holder from its class and
 * a parent.
 */
package co.teltarex.co.adapter.base

import android.text.Spannable
import android.text.method.LinkMovementMethod
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.teltarex.co.App
import co.teltarex.co.R
import co.teltarex.co.extension.parseDate
import co.teltarex.co.extension.formattedDateFull
import co.teltarex.co.extension.nicknamed
import co.teltarex.co.extension.setImageUrl
import co.teltarex.co.extension.colorFromAttrId
import co.teltarex.co.extension.stringFromResId
import co.teltarex.co.extension.dp
import co.teltarex.co.extension.setFont
import co.teltarex.co.extension.visibleOrGone
import co.teltarex.co.extension.visibleOrInvisible
import co.teltarex.co.extension.setTopPadding
import co.teltarex.co.extension.setBottomPadding
import co.teltarex.co.extension.setLeftPadding
import co.teltarex.co.extension.setRightPadding
import co.teltarex.co.extension.setTopMargin
import co.teltarex.co.fragment.base.INavigable
import co.teltarex.co.model.Address
import co.teltarex.co.model.Conversation
import co.teltarex.co.model.Credit
import co.teltarex.co.model.Deal
import co.teltarex.co.model.Group
import co.teltarex.co.model.Item
import co.teltarex.co.model.Notification
import co.teltarex.co.model.Transaction
import co.teltarex.co.model.User
import co.teltarex.co.model.interfaces.IHasId
import co.teltarex.co.utils.TextUtils
import co.teltarex.co.view.HeaderView
import co.teltarex.co.view.ItemStatsView
import co.teltarex.co.view.OfferButtonsView
import co.teltarex.co.view.RatingBarView
import co.teltarex.co.view.SubheaderView
import co.teltarex.co.view.TradingCompactOfferView
import co.teltarex.co.view.TradingDetailsView
import co.teltarex.co.view.entities.box.DealEntityBox
import co.teltarex.co.view.entities.box.GroupEntityBox
import co.teltarex.co.view.entities.box.ItemEntityBox
import co.teltarex.co.view.entities.row.AddressEntityRow
import co.teltarex.co.view.entities.row.ConversationEntityRow
import co.teltarex.co.view.entities.row.GroupEntityRow
import co.teltarex.co.view.entities.row.ItemEntityRow
import co.teltarex.co.view.entities.row.NotificationEntityRow
import co.teltarex.co.view.entities.row.SelectableGroupEntityRow
import co.teltarex.co.view.entities.row.SelectableItemEntityRow
import co.teltarex.co.view.entities.row.SelectableUserEntityRow
import co.teltarex.co.view.entities.row.UserEntityRow
import co.teltarex.co.view.input.InputView
import co.teltarex.co.view.input.PriceInputView
import com.google.android.material.card.MaterialCardView
import kotlin.reflect.KClass

/**
 * Base of all holders. Each subclass fixes the layout id, and rootView is created in this
 * constructor before any subclass property initializer runs, which is what lets those initializers
 * call rootView.findViewById.
 */
abstract class ModelAdapterViews(parent: ViewGroup?, @LayoutRes val layoutResourceId: Int) {

    /**
     * With a parent, the view uses the parent's context and gets layout params built for that
     * parent, while attachToRoot false leaves adding it to the caller. Without a parent, the
     * application context is used and the root is null. In that case layout_ attributes on the
     * layout's root element are not turned into layout params, and theme attributes resolve
     * against the application context rather than an activity.
     */
    val rootView: View = parent?.let {
        LayoutInflater.from(it.context).inflate(layoutResourceId, parent, false)
    } ?: LayoutInflater.from(App.instance.applicationContext).inflate(layoutResourceId, null, false)

    // RECYCLER VIEWS

    // SEARCH

    class SearchEntityResult(parent: ViewGroup?) : ModelAdapterViews(parent, R.layout.item_search_result) {
        // container is the inflated root itself, so visibility or click changes on it affect the
        // whole result row.
        val container = rootView
        val header = rootView.findViewById<View>(R.id.vHeader)
        val entity = rootView.findViewById<View>(R.id.vEntity)
        val spacer = rootView.findViewById<View>(R.id.spacer)
    }

    class SearchTextResult(parent: ViewGroup?) : ModelAdapterViews(parent, R.layout.item_search_keyword) {
        /**
         * The only view the keyword result exposes; the binder sets its text.
         */
        val text: TextView = rootView.findViewById(R.id.tvResult)
    }

    /**
     * Exposes no child views; callers work with rootView directly.
     */
    class PreferredItemCategory(parent: ViewGroup?) : ModelAdapterViews(parent, R.layout.item_preferred_item_category)

    // BASE ROW

    open class BaseRow protected constructor(
        parent: ViewGroup?,
        @LayoutRes layoutResourceId: Int,
        private var leftView: LeftView,
        private var rightView: RightView

    ) : ModelAdapterViews(parent, layoutResourceId) {

        /**
         * Public default: row_base with a square image on the left and an arrow on the right. The
         * primary constructor stays protected, so other combinations are only reachable through
         * subclasses.
         */
        constructor(parent: ViewGroup?) : this(parent, R.layout.row_base, LeftView.SQUARE_IMAGE, RightView.ARROW)

        /**
         * Shortcut for subclasses that keep row_base but change the left and right views;
         * BaseRowCircleCheck and BaseRowCircleButton go through it.
         */
        protected constructor(parent: ViewGroup?, leftView: LeftView, rightView: RightView) : this(parent, R.layout.row_base, leftView, rightView)

        /**
         * Chooses which of the two image views is shown and bound to ivMain.
         */
        enum class LeftView {
            SQUARE_IMAGE, CIRCLE_IMAGE
        }

        /**
         * Chooses which single right-hand control is shown; NONE passes false for all three.
         */
        enum class RightView {
            CHECKBOX, ARROW, BUTTON, NONE
        }

        /**
         * Starts as the square image and is reassigned in initVisibility when the row uses the
         * circle. Binding code should therefore set images through ivMain rather than through
         * mIvSquare or mIvCircle. Only subclasses can replace it.
         */
        var ivMain: ImageView = rootView.findViewById(R.id.imageViewSquare)
            protected set
        val tvMain: TextView = rootView.findViewById(R.id.tvMain)
        val tvDescription: TextView = rootView.findViewById(R.id.tvDescription)
        /**
         * Both image views and all three right controls are looked up whatever the enums say, so
         * any layout handed to BaseRow is expected to contain imageViewSquare, imageViewRound,
         * ivArrow, checkBox, btnRight and layoutDivider.
         */
        protected val mIvSquare: ImageView = rootView.findViewById(R.id.imageViewSquare)
        protected val mIvCircle: ImageView = rootView.findViewById(R.id.imageViewRound)
        protected val mIvArrow: ImageView = rootView.findViewById(R.id.ivArrow)
        protected val mCheckBox: CheckBox = rootView.findViewById(R.id.checkBox)
        protected val mBtnRight: Button = rootView.findViewById(R.id.btnRight)
        protected val mDivider: View = rootView.findViewById(R.id.layoutDivider)

        /**
         * Must stay after the property initializers. Kotlin runs initializers and init blocks in
         * declaration order, so moving it above them would call initVisibility before mCheckBox
         * and the image views are assigned.
         */
        init {
            initVisibility()
        }

        /**
         * Passes true to visibleOrInvisible only for the control matching rightView and the image
         * matching leftView. Example: BaseRowCircleApprove uses CIRCLE_IMAGE and NONE, so
         * checkbox, arrow, button and square image all get false, the circle gets true, and ivMain
         * becomes mIvCircle.
         */
        private fun initVisibility() {
            mCheckBox.visibleOrInvisible(rightView == RightView.CHECKBOX)
            mIvArrow.visibleOrInvisible(rightView == RightView.ARROW)
            mBtnRight.visibleOrInvisible(rightView == RightView.BUTTON)
            mIvCircle.visibleOrInvisible(leftView == LeftView.CIRCLE_IMAGE)
            mIvSquare.visibleOrInvisible(leftView == LeftView.SQUARE_IMAGE)
            ivMain = if (leftView == LeftView.CIRCLE_IMAGE) mIvCircle else mIvSquare
        }
    }

    /**
     * Circle image with a checkbox; republishes the protected checkbox and divider under public
     * names for adapters.
     */
    class BaseRowCircleCheck(parent: ViewGroup?) : BaseRow(parent, LeftView.CIRCLE_IMAGE, RightView.CHECKBOX) {
        val checkBox: CheckBox = mCheckBox
        val vDivider: View = mDivider
    }

    /**
     * Circle image with a right button, published as btnRight.
     */
    class BaseRowCircleButton(parent: ViewGroup?) : BaseRow(parent, LeftView.CIRCLE_IMAGE, RightView.BUTTON) {
        val btnRight: Button = mBtnRight
    }

    /**
     * Uses row_base_approve but still runs all of BaseRow's lookups, so that layout carries the
     * same ids as row_base plus btnRed and btnTransparent. ivArrow is made invisible by
     * initVisibility under RightView.NONE; a binder that wants the arrow must make it visible
     * itself.
     */
    class BaseRowCircleApprove(parent: ViewGroup?) : BaseRow(parent, R.layout.row_base_approve, LeftView.CIRCLE_IMAGE, RightView.NONE) {
        val btnRed = rootView.findViewById<TextView>(R.id.btnRed)
        val btnTransparent = rootView.findViewById<TextView>(R.id.btnTransparent)
        val ivArrow: ImageView = mIvArrow

        /**
         * Runs after BaseRow's init, so this call has the last word on the divider and leaves it
         * invisible for every approve row.
         */
        init {
            rootView.findViewById<View>(R.id.layoutDivider).visibleOrInvisible(false)
        }
    }

    // SIMPLE ROW

    open class SimpleRow(parent: ViewGroup?) : ModelAdapterViews(parent, R.layout.row_simple) {
        /**
         * Simple rows carry no visibility logic; the binder decides which icons and texts to fill.
         */
        val ivLeft: ImageView = rootView.findViewById(R.id.ivLeft)
        val ivRight: ImageView = rootView.findViewById(R.id.ivRight)
        val tvMain: TextView = rootView.findViewById(R.id.tvMain)
        val tvDescription: TextView = rootView.findViewById(R.id.tvDescription)
    }

    /**
     * Reuses the id ivLeft for its single image.
     */
    class SimplePictureRow(parent: ViewGroup?) : ModelAdapterViews(parent, R.layout.row_simple_picture) {
        val ivImage: ImageView = rootView.findViewById(R.id.ivLeft)
        val tvMain: TextView = rootView.findViewById(R.id.tvMain)
    }

    /**
     * Shared lookups for the two double-check layouts. Each concrete layout provides tvTitle
     * (published as tvText), tvDescription, checkBox and ivInfo; the image variant adds ivImage.
     */
    abstract class DoubleCheckRowAbs(parent: ViewGroup?, @LayoutRes layoutResId: Int) : ModelAdapterViews(parent, layoutResId) {
        val tvText: TextView = rootView.findViewById(R.id.tvTitle)
        val tvDescription: TextView = rootView.findViewById(R.id.tvDescription)
        val checkBox: CheckBox = rootView.findViewById(R.id.checkBox)
        val ivInfo: ImageView = rootView.findViewById(R.id.ivInfo)
    }

    class DoubleCheckRow(parent: ViewGroup?) : DoubleCheckRowAbs(parent, R.layout.row_double_check)

    class DoubleCheckImageRow(parent: ViewGroup?) : DoubleCheckRowAbs(parent, R.layout.row_double_check_image) {
        val ivImage: ImageView = rootView.findViewById(R.id.ivImage)
    }


    class SimpleCheckRow(parent: ViewGroup?) : ModelAdapterViews(parent, R.layout.row_simple_check) {
        val checkBox: CheckBox = rootView.findViewById(R.id.checkBox)
        val tvText: TextView = rootView.findViewById(R.id.tvText)
        /**
         * The icon sits next to the checkbox and text; nothing here sets its content.
         */
        val ivIcon: ImageView = rootView.findViewById(R.id.ivIcon)
    }

    // SIMPLE HEADER

    class DefaultableHeader(parent: ViewGroup?) : ModelAdapterViews(parent, R.layout.header_defaultable) {
        /**
         * Holds a default section with its own header text and a frame container for an entity
         * view followed by a second header; which part is shown is left to the binder.
         */
        val vDefault: LinearLayout = rootView.findViewById(R.id.vDefault)
        val tvHeaderDefault: TextView = rootView.findViewById(R.id.tvHeaderDefault)
        val vEntityContainer: FrameLayout = rootView.findViewById(R.id.vEntityContainer)
        val tvHeaderOther: TextView = rootView.findViewById(R.id.tvHeaderOther)
    }

    class SectionHeaderRow(parent: ViewGroup?) : ModelAdapterViews(parent, R.layout.row_section_header) {
        val tvHeader: TextView = rootView.findViewById(R.id.tvHeader)
        val tvDescription: TextView = rootView.findViewById(R.id.tvDescription)
        val vSpaceTop: View = rootView.findViewById(R.id.vSpaceTop)
        val vTopDivider: View = rootView.findViewById(R.id.vTopDivider)
    }

    // MULTI ROW

    abstract class RowBaseMulti(parent: ViewGroup?) : ModelAdapterViews(parent, R.layout.row_base_multi) {
        /**
         * Lookups for row_base_multi. The bottom text, notification dot and resolved layout stay
         * protected, so each subclass decides which of them it publishes.
         */
        val ivMain: ImageView = rootView.findViewById(R.id.ivImage)
        val ivDots: ImageView = rootView.findViewById(R.id.ivDots)
        val tvHeader: TextView = rootView.findViewById(R.id.tvHeader)
        val tvDescription: TextView = rootView.findViewById(R.id.tvDescription)
        val tvDate: TextView = rootView.findViewById(R.id.tvDate)
        protected val mTvBottom: TextView = rootView.findViewById(R.id.tvBottom)
        protected val mIvNotificationDot: ImageView = rootView.findViewById(R.id.ivNotificationDot)
        protected val mLayoutResolved: View = rootView.findViewById(R.id.layoutResolved)
    }

    class GroupRequest(parent: ViewGroup?) : RowBaseMulti(parent) {
        /**
         * GroupRequest publishes only the resolved layout among the protected views.
         */
        val layoutResolved: View = mLayoutResolved
    }

    // TRADING

    class TradingItemRow(parent: ViewGroup?) : ModelAdapterViews(parent, R.layout.row_trading_item) {
        /**
         * Header, subheader, entity and stats are wrapped in their own view classes around the
         * included sub-layouts, so binding goes through those wrappers.
         */
        val vHeader = HeaderView(rootView.findViewById(R.id.vHeader))
        val vSubheader = SubheaderView(rootView.findViewById(R.id.vSubheader))
        val entity = ItemEntityRow(rootView.findViewById(R.id.vEntity))
        val vStats = ItemStatsView(rootView.findViewById(R.id.vItemStats))
        val vUploaded: View = rootView.findViewById(R.id.vUploaded)
        /**
         * These three lookups are scoped to vUploaded, so the ids ivTypeIcon, tvType and tvValue
         * resolve inside that block only.
         */
        val ivUploaded: ImageView = vUploaded.findViewById(R.id.ivTypeIcon)
        val tvUploadedType: TextView = vUploaded.findViewById(R.id.tvType)
        val tvUploadedValue: TextView = vUploaded.findViewById(R.id.tvValue)
    }

    class TradingOfferRow(parent: ViewGroup?) : ModelAdapterViews(parent, R.layout.row_trading_offer) {
        /**
         * Same wrapper approach as TradingItemRow, plus trading details, offer buttons and a
         * second header used for collapsed information.
         */
        val vHeader = HeaderView(rootView.findViewById(R.id.vHeader))
        val vSubheader = SubheaderView(rootView.findViewById(R.id.vSubheader))
        val itemEntity = ItemEntityRow(rootView.findViewById(R.id.vEntity))
        val tradingDetailsView = TradingDetailsView(rootView.findViewById(R.id.vTradingDetails))
        val vOfferValue = OfferButtonsView(rootView.findViewById(R.id.vOfferValueBar))
        val vCollapsedInfoHeader = HeaderView(rootView.findViewById(R.id.vCollapsedInfoHeader))
        val vTradingRowBase: View = rootView.findViewById(R.id.vTradingRowBase)
    }

    class TradingCompactOfferRow(parent: ViewGroup?) : ModelAdapterViews(parent, R.layout.row_trading_compact_offer) {
        /**
         * The compact offer view wraps the whole inflated row rather than a child of it.
         */
        val vOffer = TradingCompactOfferView(rootView)
    }

    // SEARCH RESULTS

    class SearchResultRow(parent: ViewGroup?) : ModelAdapterViews(parent, R.layout.row_search_result) {
        val text: TextView = rootView.findViewById(R.id.tvSearchResult)
    }

    class SearchResultEmptyRow(parent: ViewGroup?) : ModelAdapterViews(parent, R.layout.row_search_result_empty) {
        val tvText: TextView = rootView.findViewById(R.id.tvText)
    }

    // GROUP

    class DiscoveryGroups(parent: ViewGroup?) : ModelAdapterViews(parent, R.layout.row_groups_discovery) {
        val tvHeader: TextView = rootView.findViewById(R.id.tvHeader)
        val tvViewAll: TextView = rootView.findViewById(R.id.tvViewAll)
        val recyclerView: RecyclerView = rootView.findViewById(R.id.recyclerView)

        init {
            // Sets a horizontal, non-reversed layout manager once at construction, so binders only
            // need to attach an adapter.
            recyclerView.layoutManager = LinearLayoutManager(parent?.context, RecyclerView.HORIZONTAL, false)
        }
    }

    /**
     * Group rows differ only in layout; both layouts provide the same six ids.
     */
    abstract class GroupRow(parent: ViewGroup?, @LayoutRes groupLayout: Int) : ModelAdapterViews(parent, groupLayout) {
        val ivMain: ImageView = rootView.findViewById(R.id.ivMain)
        val tvName: TextView = rootView.findViewById(R.id.tvName)
        val tvDetails: TextView = rootView.findViewById(R.id.tvDetails)
        val tvNotificationsCount: TextView = rootView.findViewById(R.id.tvNotificationsCount)
        val tvAdmin: TextView = rootView.findViewById(R.id.tvAdmin)
        val layoutAdd: View = rootView.findViewById(R.id.layoutAdd)
    }

    class GroupVariableSize(parent: ViewGroup?) : GroupRow(parent, R.layout.row_group_variable_size)

    class GroupFixedSize(parent: ViewGroup?) : GroupRow(parent, R.layout.row_group_fixed_size)

    // OTHER

    class SelectedCategoryRow(parent: ViewGroup?) : ModelAdapterViews(parent, R.layout.row_category_selected) {
        val btnCategory: Button = rootView.findViewById(R.id.btnCategory)
        /**
         * tvLevel sits beside the category button; the binder fills both.
         */
        val tvLevel: TextView = rootView.findViewById(R.id.tvLevel)
    }

    class GalleryImageTile(parent: ViewGroup?) : ModelAdapterViews(parent, R.layout.item_gallery_image) {
        val ivMain: ImageView = rootView.findViewById(R.id.imageView)
        val ivOverlay: View = rootView.findViewById(R.id.ivOverlay)
        /**
         * tvNumber and circle are searched inside ivOverlay, so in item_gallery_image they are
         * descendants of that view. circle is found as a MaterialCardView but exposed as a plain
         * View.
         */
        val tvNumber: TextView = ivOverlay.findViewById(R.id.tvNumber)
        val circle: View = ivOverlay.findViewById<MaterialCardView>(R.id.vCircleBackground)
    }

    class Review(parent: ViewGroup?) : ModelAdapterViews(parent, R.layout.row_review) {
        val rating: RatingBarView = rootView.findViewById(R.id.ratingView)
        val date: TextView = rootView.findViewById(R.id.tvBoughtDate)
        val mainText: TextView = rootView.findViewById(R.id.tvReviewText)
        /**
         * Item and user blocks are bound through entity row wrappers around the two included
         * layouts.
         */
        val item = ItemEntityRow(rootView.findViewById(R.id.vEntityItem))
        val user = UserEntityRow(rootView.findViewById(R.id.vEntityUser))
        val report: ImageView = rootView.findViewById(R.id.ivReport)
    }

    // FOOTER

    class TextCenteredFooter(parent: ViewGroup?) : ModelAdapterViews(parent, R.layout.footer_text_centered) {
        val tvText: TextView = rootView.findViewById(R.id.tvText)
    }

    class ButtonLeftFooter(parent: ViewGroup?) : ModelAdapterViews(parent, R.layout.footer_button_left) {
        val btnFooter: Button = rootView.findViewById(R.id.btnFooter)
    }

    class ButtonCenteredFooter(parent: ViewGroup?) : ModelAdapterViews(parent, R.layout.footer_button_centered) {
        val btnFooter: Button = rootView.findViewById(R.id.btnFooter)
    }


    // ENTITY

    class EntityCircle(parent: ViewGroup?) : ModelAdapterViews(parent, R.layout.entity_circle) {
        val image: ImageView = rootView.findViewById(R.id.ivEntityCircleImage)
        val primaryText: TextView = rootView.findViewById(R.id.tvPrimary)
        val secondaryText: TextView = rootView.findViewById(R.id.tvSecondary)
        val followingButton: Button = rootView.findViewById(R.id.bFollowing)
    }

    class EntityRowBig(parent: ViewGroup?) : ModelAdapterViews(parent, R.layout.entity_row_big) {
        val ivImage: ImageView = rootView.findViewById(R.id.ivEntityRoundedImage)
        val tvCategory: TextView = rootView.findViewById(R.id.tvEntityCategory)
        val tvPrice: TextView = rootView.findViewById(R.id.tvPrice)
        val tvTitle: TextView = rootView.findViewById(R.id.tvEntityTitle)
        val tvNote: TextView = rootView.findViewById(R.id.tvEntityNote)
        val ivFavouriteButton: ImageView = rootView.findViewById(R.id.ivFavoriteEntity)

        /**
         * Shows a group. Its member text goes into the category slot, and the price and favourite
         * views are set to gone. The whole card is the click target and passes the same group
         * back.
         */
        fun setGroup(group: Group, onClick: (Group) -> Unit) {
            ivImage.setImageUrl(group.thumbnailUrl)
            tvCategory.text = group.membersText
            tvPrice.visibleOrGone(false)
            tvTitle.text = group.name
            tvNote.text = group.description
            ivFavouriteButton.visibleOrGone(false)
            rootView.setOnClickListener { onClick(group) }
        }

        /**
         * Shows an item with its category name, a price from TextUtils.spannablePrice and its
         * description. The favourite button's selected state mirrors item.isFavourite. Tapping it
         * hands the item and the button itself to onFavourite, which lets the caller change the
         * button, and does nothing when onFavourite is null. Listeners are replaced on each call,
         * so a reused card does not fire for a previous item.
         */
        fun setItem(item: Item, onFavourite: ((Item, ImageView) -> Unit)?, onClick: (Item) -> Unit) {
            ivImage.setImageUrl(item.image1Url)
            tvCategory.text = item.newCategory.name
            tvPrice.text = TextUtils.spannablePrice(item)
            tvTitle.text = item.name
            tvNote.text = item.description
            rootView.setOnClickListener { onClick(item) }
            ivFavouriteButton.isSelected = item.isFavourite
            ivFavouriteButton.setOnClickListener { onFavourite?.invoke(item, ivFavouriteButton) }
        }
    }

    /**
     * Pairs a layout with the row binder from view.entities.row that wraps rootView. The default
     * layout is view_entity, while the selectable and alert variants pass their own.
     */
    abstract class EntityRow<T : IHasId>(parent: ViewGroup?, @LayoutRes layoutResId: Int = R.layout.view_entity) : ModelAdapterViews(parent, layoutResId) {
        abstract val entity: co.teltarex.co.view.entities.row.EntityRow<T>
    }

    class EntityRowItem(parent: ViewGroup?) : EntityRow<Item>(parent) {
        override var entity: ItemEntityRow = ItemEntityRow(rootView)
    }

    class EntityRowUser(parent: ViewGroup?) : EntityRow<User>(parent) {
        override val entity: UserEntityRow = UserEntityRow(rootView)
    }

    class EntityRowGroup(parent: ViewGroup?) : EntityRow<Group>(parent) {
        override val entity: GroupEntityRow = GroupEntityRow(rootView)
    }

    class EntityRowAddress(parent: ViewGroup?) : EntityRow<Address>(parent) {
        override var entity: AddressEntityRow = AddressEntityRow(rootView)
    }

    /**
     * The three selectable variants share view_entity_selectable; the notification and
     * conversation rows below share view_entity_alert.
     */
    class EntitySelectableItem(parent: ViewGroup?) : EntityRow<Item>(parent, R.layout.view_entity_selectable) {
        override val entity: SelectableItemEntityRow = SelectableItemEntityRow(rootView)
    }

    class EntitySelectableGroup(parent: ViewGroup?) : EntityRow<Group>(parent, R.layout.view_entity_selectable) {
        override val entity: SelectableGroupEntityRow = SelectableGroupEntityRow(rootView)
    }

    class EntitySelectableUser(parent: ViewGroup?) : EntityRow<User>(parent, R.layout.view_entity_selectable) {
        override val entity: SelectableUserEntityRow = SelectableUserEntityRow(rootView)
    }

    class EntityRowNotification(parent: ViewGroup?) : EntityRow<Notification>(parent, R.layout.view_entity_alert) {
        override val entity: NotificationEntityRow = NotificationEntityRow(rootView)
    }

    class EntityRowConversation(parent: ViewGroup?) : EntityRow<Conversation>(parent, R.layout.view_entity_alert) {
        override val entity: ConversationEntityRow = ConversationEntityRow(rootView)
    }

    // Entity Box

    interface ILoadableModelAdapterView {
        /**
         * Lets adapters toggle a loading state without knowing the concrete holder type.
         */
        var isLoading: Boolean
    }

    /**
     * All boxes inflate view_entity_box and keep their loading state only in the wrapped box view.
     */
    abstract class EntityBox<T : IHasId>(parent: ViewGroup?) : ModelAdapterViews(parent, R.layout.view_entity_box), ILoadableModelAdapterView {
        abstract val entity: co.teltarex.co.view.entities.box.EntityBox<T>

        /**
         * Reads and writes go straight to entity, which subclasses initialize after this base
         * constructor finishes. isLoading must therefore not be used during base construction,
         * where entity is still unset.
         */
        override var isLoading: Boolean
            get() = entity.isLoading
            set(value) {
                entity.isLoading = value
            }
    }

    class EntityBoxItem(parent: ViewGroup?) : EntityBox<Item>(parent) {
        override val entity: ItemEntityBox = ItemEntityBox(rootView)
    }

    class EntityBoxDeal(parent: ViewGroup?) : EntityBox<Deal>(parent) {
        override val entity: DealEntityBox = DealEntityBox(rootView)
    }

    class EntityBoxGroup(parent: ViewGroup?) : EntityBox<Group>(parent) {
        override val entity: GroupEntityBox = GroupEntityBox(rootView)
    }

    // Wallet

    class BalanceHeader(parent: ViewGroup?) : ModelAdapterViews(parent, R.layout.view_header_wallet_balance) {
        /**
         * Two sections: a pending balance with a button, a price input and a confirm view, and a
         * credit section with a text input and its own confirm view.
         */
        val vPending: View = rootView.findViewById(R.id.vPending)
        val btnPending: Button = rootView.findViewById(R.id.btnPending)
        val vPrice: PriceInputView = rootView.findViewById(R.id.vPrice)
        val vConfirmBalance: View = rootView.findViewById(R.id.vConfirmBalance)

        val vCredit: View = rootView.findViewById(R.id.vCredit)
        val vInputCredit: InputView = rootView.findViewById(R.id.vInputCredit)
        val vConfirmCredit: View = rootView.findViewById(R.id.vConfirmCredit)
    }

    class TransactionHistoryHeader(parent: ViewGroup?) : ModelAdapterViews(parent, R.layout.view_header_transaction_history) {
        /**
         * The names differ from the ids: tvPending is the view with id tvType, and tvView is the
         * one with id tvValue.
         */
        val tvPending: TextView = rootView.findViewById(R.id.tvType)
        val tvView: TextView = rootView.findViewById(R.id.tvValue)
        val ivInfo: ImageView = rootView.findViewById(R.id.ivInfo)

        init {
            // Restyles the two texts at construction: the first in sofia_pro_regular at 16sp with
            // the primary text color, the second in sofia_pro_light with the secondary color.
            // Colors come from theme attributes through colorFromAttrId, and the info icon is made
            // visible.
            tvPending.setFont(R.font.sofia_pro_regular)
            tvPending.setTextColor(colorFromAttrId(R.attr.textColorPrimary))
            tvPending.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
            tvView.setFont(R.font.sofia_pro_light)
            tvView.setTextColor(colorFromAttrId(R.attr.textColorSecondary))
            ivInfo.visibleOrGone(true)
        }
    }

    abstract class TransactionRowAbs(parent: ViewGroup?) : ModelAdapterViews(parent, R.layout.row_transaction) {
        /**
         * Wraps one half of row_transaction. Its lookups are scoped to the given root, so the main
         * and additional halves can reuse the same child ids.
         */
        open class Row(val rootView: View) {
            val tvType: TextView = rootView.findViewById(R.id.tvType)
            val tvPrice: TextView = rootView.findViewById(R.id.tvPrice)
            val tvDate: TextView = rootView.findViewById(R.id.tvDate)
            val ivInfo: ImageView = rootView.findViewById(R.id.ivInfo)
            val tvMiddleLeft: TextView = rootView.findViewById(R.id.tvMiddleLeft)
            val tvMiddleRight: TextView = rootView.findViewById(R.id.tvMiddleRight)
            /**
             * The middle and last rows are found as LinearLayout but exposed as ViewGroup.
             */
            val vMiddleRow: ViewGroup = rootView.findViewById<LinearLayout>(R.id.vMiddleRow)
            val vLastRow: ViewGroup = rootView.findViewById<LinearLayout>(R.id.vLastRow)
        }

        /**
         * Open so TransactionRow can replace these with RowMain and RowAdditional. The base
         * initializers still run first and build plain Row wrappers around the same views.
         */
        open val vRowMain: Row = Row(rootView.findViewById(R.id.vRowMain))
        open val vRowAdditional: Row = Row(rootView.findViewById(R.id.vRowAdditional))
        val btn: Button = rootView.findViewById(R.id.btn)
    }

    class CreditRow(parent: ViewGroup?) : TransactionRowAbs(parent) {
        /**
         * Shows a credit code in the transaction layout. Padding is set to 8dp top and bottom and
         * 24dp left and right, and the last row gets a 4dp top margin. The fields are used against
         * their names: tvType holds the available value as a price, tvPrice holds the code in
         * primary text color, and tvDate shows the expiry date in colorPrimary through the
         * date_expires string. Calling it again applies the same values.
         */
        fun set(credit: Credit) {
            rootView.setTopPadding(8.dp)
            rootView.setBottomPadding(8.dp)
            rootView.setLeftPadding(24.dp)
            rootView.setRightPadding(24.dp)
            vRowMain.vLastRow.setTopMargin(4.dp)
            vRowMain.tvType.text = TextUtils.spannablePrice(credit.valueAvailable, supportFree = false)
            vRowMain.tvPrice.setTextColor(colorFromAttrId(R.attr.textColorPrimary))
            vRowMain.tvPrice.text = credit.code
            vRowMain.tvDate.setTextColor(colorFromAttrId(R.attr.colorPrimary))
            vRowMain.tvDate.text = stringFromResId(R.string.date_expires, formattedDateFull(credit.expiryDate.parseDate()))
        }
    }

    interface IRow {
        /**
         * Fixed binding order for one half of a transaction row: type, info icon, middle row,
         * price, date. RowAdditional overrides setup to skip all five steps for types it does not
         * show.
         */
        fun setup(transaction: Transaction) {
            setType(transaction)
            setInfo(transaction)
            setMiddleRow(transaction)
            setPrice(transaction)
            setDate(transaction)
        }

        fun setType(transaction: Transaction)
        fun setInfo(transaction: Transaction)
        fun setMiddleRow(transaction: Transaction)
        fun setPrice(transaction: Transaction)
        fun setDate(transaction: Transaction)
    }

    class TransactionRow(parent: ViewGroup?) : TransactionRowAbs(parent) {
        /**
         * These override the base halves with typed subclasses, so the setup steps and the
         * callback slots are reachable here.
         */
        override val vRowMain = RowMain(rootView.findViewById(R.id.vRowMain))
        override val vRowAdditional = RowAdditional(rootView.findViewById(R.id.vRowAdditional))

        /**
         * Binds a full transaction. RowMain is set up on every call, RowAdditional only becomes
         * visible for payment types, and the trade button is shown or hidden last.
         */
        fun set(transaction: Transaction, navigable: Navigable) {
            setRowMain(transaction, navigable)
            setRowAdditional(transaction, navigable)
            setButton(transaction, navigable)
        }

        private fun setRowMain(transaction: Transaction, navigable: Navigable) {
            // Pending payments are faded to 40% opacity. Every other type resets to full opacity,
            // so a reused row does not keep the fade of an earlier binding.
            vRowMain.rootView.alpha = if (transaction.type == Transaction.Type.PendingPayment) 0.4f else 1F
            vRowMain.setup(transaction)
            // Assigning the callbacks after setup still works, because the click lambdas created
            // in setup read onUser and onWalletCreditInfo only when tapped. Each callback passes
            // this row to the host.
            vRowMain.onUser = { navigable.transactionRowOnUser(this, it) }
            vRowMain.onWalletCreditInfo = { navigable.transactionRowOnWalletCreditInfo(this) }
        }

        private fun setRowAdditional(transaction: Transaction, navigable: Navigable) {
            vRowAdditional.rootView.alpha = if (transaction.type == Transaction.Type.PendingPayment) 0.4f else 1F
            vRowAdditional.setup(transaction)
            // Routes the fee info tap to the host's seller protection callback.
            vRowAdditional.onFee = { navigable.transactionRowOnSellerProtection(this) }
        }

        private fun setButton(transaction: Transaction, navigable: Navigable) {
            // Visibility is set twice, and the second call decides: the button shows for Payment
            // or PendingPayment with a non-null itemId. Example: a PendingPayment with an itemId
            // gets false from the first call and true from the second, so it ends up visible.
            val isButtonVisible = transaction.type == Transaction.Type.Payment && transaction.data?.itemId != null
            btn.visibleOrGone(isButtonVisible)
            val isPaymentOrPending = transaction.type == Transaction.Type.Payment || transaction.type == Transaction.Type.PendingPayment
            val hasItemId = transaction.data?.itemId != null
            btn.visibleOrGone(isPaymentOrPending && hasItemId)
            btn.text = stringFromResId(R.string.wallet_transaction_payment_view_trade)
            // The item id is read again at tap time; when it is absent the tap does nothing.
            btn.setOnClickListener { transaction.data?.itemId?.let { navigable.transactionRowOnItem(this, it) } }
        }

        class RowMain(rootView: View) : TransactionRowAbs.Row(rootView), IRow {
            /**
             * Set by TransactionRow after setup; while null, taps on the buyer name or the info
             * icon do nothing.
             */
            var onUser: ((String) -> Unit)? = null
            var onWalletCreditInfo: (() -> Unit)? = null

            override fun setType(transaction: Transaction) {
                // Picks a text per type and falls back to transaction.description when the type is
                // null. The when is used as a value without an else, so it must name every
                // Transaction.Type, and a new type needs a branch here.
                val text: CharSequence? =
                    transaction.type?.let {
                        when (it) {
                            Transaction.Type.StartingBalance -> {
                                stringFromResId(R.string.wallet_transaction_start)
                            }

                            Transaction.Type.Payment -> {
                                // For payments, the buyer name is nicknamed and formatted into
                                // wallet_transaction_payment, with an empty string when the name
                                // is absent. Only when both name and user id exist is the message
                                // passed to TextUtils.spannable, with a lambda that calls onUser
                                // with that id; otherwise the plain message is shown.
                                val buyerUserName = transaction.data?.buyerUsername?.nicknamed()
                                val buyerUserId = transaction.data?.buyerUserId
                                val message: String = stringFromResId(R.string.wallet_transaction_payment, buyerUserName ?: "")
                                buyerUserName?.let { buyer ->
                                    buyerUserId?.let { userId ->
                                        TextUtils.spannable(message, buyer) { onUser?.invoke(userId) }
                                    }
                                } ?: message
                            }

                            Transaction.Type.Withdrawal -> {
                                stringFromResId(R.string.wallet_transaction_withdrawal)
                            }

                            Transaction.Type.PendingPayment -> {
                                // Same steps as Payment, with the pending payment message string.
                                val buyerUserName = transaction.data?.buyerUsername?.nicknamed()
                                val buyerUserId = transaction.data?.buyerUserId
                                val message: String = stringFromResId(R.string.wallet_transaction_pending_payment, buyerUserName ?: "")
                                buyerUserName?.let { buyer ->
                                    buyerUserId?.let { userId ->
                                        TextUtils.spannable(message, buyer) { onUser?.invoke(userId) }
                                    }
                                } ?: message
                            }

                            Transaction.Type.CreditCodeRedeemed -> {
                                stringFromResId(R.string.wallet_transaction_credit_redeemed)
                            }

                            Transaction.Type.CreditCodeExpired -> {
                                stringFromResId(R.string.wallet_transaction_credit_expired)
                            }
                        }
                    } ?: transaction.description
                tvType.text = text
                // LinkMovementMethod lets clickable spans in the TextView react to taps; it is set
                // on every bind, including types without spans.
                tvType.movementMethod = LinkMovementMethod.getInstance()
            }

            override fun setInfo(transaction: Transaction) {
                // The icon shows only for redeemed or expired credit codes, and its tap calls
                // onWalletCreditInfo. The listener is attached for every type but ignores the
                // others, where the icon is gone anyway.
                val isVisible = transaction.type in listOf(Transaction.Type.CreditCodeRedeemed, Transaction.Type.CreditCodeExpired)
                ivInfo.visibleOrGone(isVisible)
                ivInfo.setOnClickListener {
                    when (transaction.type) {
                        Transaction.Type.CreditCodeRedeemed,
                        Transaction.Type.CreditCodeExpired -> onWalletCreditInfo?.invoke()

                        else -> {}
                    }
                }
            }

            override fun setMiddleRow(transaction: Transaction) {
                val isVisible = transaction.type in listOf(Transaction.Type.CreditCodeRedeemed, Transaction.Type.CreditCodeExpired)
                vMiddleRow.visibleOrGone(isVisible)
                // The left side shows the formatted credit code, or empty text when there is none.
                // The right side is set to the creation date on every call, even when the middle
                // row is gone.
                val creditCode: String = transaction.data?.creditCode?.let { code ->
                    stringFromResId(R.string.wallet_transaction_credit_code, code)
                } ?: ""
                tvMiddleLeft.text = creditCode
                val dateTransacted = formattedDateFull(transaction.createdAt.parseDate())
                tvMiddleRight.text = dateTransacted
            }

            override fun setPrice(transaction: Transaction) {
                // Credit types format the value with the credit value string and two extra flags;
                // every other type shows a plain price with supportFree false.
                val price: Spannable = when (transaction.type) {
                    Transaction.Type.CreditCodeRedeemed,
                    Transaction.Type.CreditCodeExpired -> {
                        TextUtils.spannablePrice(transaction.value, R.string.wallet_transaction_credit_value, false, true)
                    }

                    else -> TextUtils.spannablePrice(transaction.value, supportFree = false)
                }
                tvPrice.text = price
            }

            override fun setDate(transaction: Transaction) {
                // Credit rows color their date line with colorPrimary, others with
                // textColorSecondary.
                val color = when (transaction.type) {
                    Transaction.Type.CreditCodeRedeemed,
                    Transaction.Type.CreditCodeExpired -> {
                        colorFromAttrId(R.attr.colorPrimary)
                    }

                    else -> {
                        colorFromAttrId(R.attr.textColorSecondary)
                    }
                }
                val date = transaction.createdAt.parseDate()
                val expiryAt = transaction.data?.expiryDate?.parseDate()
                val expiryAtString = expiryAt?.let { formattedDateFull(it) } ?: ""
                // Redeemed uses date_expires and Expired uses date_expired with the expiry date,
                // which is empty when data has no expiryDate. Payments leave the line empty, while
                // RowAdditional shows their date. All other types, including a null type, show the
                // creation date. Example: a StartingBalance row gets its formatted createdAt in
                // textColorSecondary.
                val expiryAtStringFormatted = when (transaction.type) {
                    Transaction.Type.CreditCodeRedeemed -> {
                        stringFromResId(R.string.date_expires, expiryAtString)
                    }

                    Transaction.Type.CreditCodeExpired -> {
                        stringFromResId(R.string.date_expired, expiryAtString)
                    }

                    Transaction.Type.Payment,
                    Transaction.Type.PendingPayment -> ""

                    else -> formattedDateFull(date)
                }
                tvDate.text = TextUtils.spannable(expiryAtStringFormatted, color)
            }
        }

        /**
         * The fee line under payments; onFee is wired by TransactionRow to the seller protection
         * callback.
         */
        class RowAdditional(rootView: View) : TransactionRowAbs.Row(rootView), IRow {
            var onFee: (() -> Unit)? = null

            /**
             * Only Payment and PendingPayment make this half visible and run the default IRow
             * steps. Any other type, including null, hides it and leaves its old texts as they
             * were, since they are not shown.
             */
            override fun setup(transaction: Transaction) {
                when (transaction.type) {
                    Transaction.Type.Payment,
                    Transaction.Type.PendingPayment -> {
                        rootView.visibleOrGone(true)
                        super.setup(transaction)
                    }

                    else -> rootView.visibleOrGone(false)
                }
            }

            override fun setType(transaction: Transaction) {
                // Reached with other types only when called outside setup; those get empty text.
                val text = when (transaction.type) {
                    Transaction.Type.Payment,
                    Transaction.Type.PendingPayment -> stringFromResId(R.string.wallet_transaction_fee)
                    else -> ""
                }
                tvType.text = text
            }

            override fun setInfo(transaction: Transaction) {
                when (transaction.type) {
                    Transaction.Type.Payment,
                    Transaction.Type.PendingPayment -> {
                        ivInfo.visibleOrGone(true)
                        // onFee is read at tap time, so it can be assigned after setup.
                        ivInfo.setOnClickListener { onFee?.invoke() }
                    }

                    else -> ivInfo.visibleOrGone(false)
                }
            }

            override fun setMiddleRow(transaction: Transaction) {
                // The additional half never shows a middle row.
                vMiddleRow.visibleOrGone(false)
            }

            override fun setPrice(transaction: Transaction) {
                when (transaction.type) {
                    Transaction.Type.Payment,
                    Transaction.Type.PendingPayment -> {
                        // Shows the seller protection fee as a price, or empty text when the data
                        // has no fee.
                        tvPrice.text = transaction.data?.sellerProtectionFee?.let { fee ->
                            TextUtils.spannablePrice(fee, supportFree = false)
                        } ?: ""
                    }

                    else -> tvPrice.text = ""
                }
            }

            override fun setDate(transaction: Transaction) {
                // Payment shows the creation date, and PendingPayment shows availableAt. Example:
                // a pending payment whose data lacks availableAt gets an empty date line.
                val dateTransacted = formattedDateFull(transaction.createdAt.parseDate())
                val expiryAt = transaction.data?.availableAt?.parseDate()
                val estimatedAvailability = expiryAt?.let { formattedDateFull(it) } ?: ""
                val dateString = when (transaction.type) {
                    Transaction.Type.Payment -> dateTransacted
                    Transaction.Type.PendingPayment -> estimatedAvailability
                    else -> dateTransacted
                }
                tvDate.text = dateString
            }
        }

        /**
         * Host callbacks for a transaction row. Each receives the row that raised it; the item and
         * user callbacks also get the id taken from the transaction data.
         */
        interface Navigable : INavigable {
            fun transactionRowOnItem(transactionRow: TransactionRow, itemId: String)

            fun transactionRowOnUser(transactionRow: TransactionRow, userId: String)

            fun transactionRowOnSellerProtection(transactionRow: TransactionRow)

            fun transactionRowOnWalletCreditInfo(transactionRow: TransactionRow)
        }
    }

    /**
     * Holds both sides of a chat message in one row: views named other and views named my each
     * have their own text, photos, item card and attachment. The binder chooses which side to
     * show. The two message texts are searched inside their own containers; every other view is
     * searched in the whole row.
     */
    class ConversationRow(parent: ViewGroup?) : ModelAdapterViews(parent, R.layout.message_row) {
        val otherUserContainer: FrameLayout = rootView.findViewById(R.id.otherUserContainer)
        val myContainer: ConstraintLayout = rootView.findViewById(R.id.myContainer)
        val otherUserMessage: TextView = otherUserContainer.findViewById(R.id.tvOtherUserMessage)
        val otherPhotos: View = rootView.findViewById(R.id.photoContainerOther)
        val otherItemContainer: CardView = rootView.findViewById(R.id.vItemOtherContainer)
        val otherAttachmentContainer: ConstraintLayout = rootView.findViewById(R.id.otherAttachmentContainer)
        val otherItem = ItemEntityRow(rootView.findViewById(R.id.otherLayoutEntity))
        val otherAttachmentText: TextView = rootView.findViewById(R.id.tvOtherAttachmentText)
        val myMessage: TextView = myContainer.findViewById(R.id.tvMyMessage)
        val myPhotos: View = rootView.findViewById(R.id.photoContainerMy)
        val myItem = ItemEntityRow(rootView.findViewById(R.id.vItemMyContainer))
        val myAttachmentContainer: ConstraintLayout = rootView.findViewById(R.id.myAttachmentContainer)
        val myItemContainer: CardView = rootView.findViewById(R.id.vItemMyContainer)
        /**
         * The date info and the not-sent text and dot are shared by both sides.
         */
        val dateInfo: Button = rootView.findViewById(R.id.tvDateInfo)
        val myAttachmentText: TextView = rootView.findViewById(R.id.tvMyAttachmentText)
        val notSentText: TextView = rootView.findViewById(R.id.tvNotSend)
        val notSentIcon: ImageView = rootView.findViewById(R.id.ivRedDot)
    }

    companion object {
        // Instantiates the requested view holder through its first declared constructor
        operator fun <T : ModelAdapterViews> get(klass: KClass<T>, parent: ViewGroup?): T {
            // Callers write ModelAdapterViews[SomeRow::class, parent]. The constructor is called
            // through Kotlin reflection on every use, with parent as its only argument, so the
            // first constructor in that collection must take a single ViewGroup?. The result is
            // cast to T without a check.
            val constructor = klass.constructors.first()
            return constructor.call(parent) as T
        }
    }
}
