/*
 * Shows a paged list of the reviews for one user, chosen by the userId in Param, which the base
 * list fragment exposes as param. The base class calls getRemoteData with skip and limit to fetch
 * each page from the user service, then setRowData to bind each Review into its row views. Taps on
 * the author, the reviewed item or the report button go to the host through Navigable, so the host
 * must implement it. Comparing userManager.userId with the param's userId picks the empty-state
 * texts and decides whether the report button shows.
 */
package co.teltarex.co.fragment.userProfile

import android.os.Parcel
import android.os.Parcelable
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import co.teltarex.co.R
import co.teltarex.co.adapter.base.BaseRecyclerAdapter
import co.teltarex.co.adapter.base.ModelAdapterViews
import co.teltarex.co.adapter.decorators.VerticalSpacingDecorator
import co.teltarex.co.extension.colorFromAttrId
import co.teltarex.co.extension.formattedDate
import co.teltarex.co.extension.parseDate
import co.teltarex.co.extension.stringFromResId
import co.teltarex.co.extension.visibleOrInvisible
import co.teltarex.co.fragment.base.BaseListFragment
import co.teltarex.co.fragment.base.INavigable
import co.teltarex.co.fragment.base.IPage
import co.teltarex.co.fragment.base.PageParams
import co.teltarex.co.fragment.base.RequiredUserLoginAccessNavigable
import co.teltarex.co.manager.Manager
import co.teltarex.co.manager.interfaces.IUserManager
import co.teltarex.co.model.Item
import co.teltarex.co.model.Response
import co.teltarex.co.model.Review
import co.teltarex.co.model.User
import co.teltarex.co.net.Service
import co.teltarex.co.net.abstract_.IUserService
import co.teltarex.co.view.RatingBarView

import kotlin.reflect.KClass

/**
 * param is cast to Param throughout, so the fragment must be created with a ReviewsFragment.Param
 * or those casts throw.
 */
class ReviewsFragment : BaseListFragment<Review, ModelAdapterViews.Review, INavigable, ReviewsFragment.Param>(), IPage {
    //region Injections
    private val userManager: IUserManager = Manager.get(IUserManager::class.java)
    private val userService: IUserService = Service.get(IUserService::class.java)
    //endregion Injections

    class Param(val userId: String) : Parcelable {
        override fun describeContents() = 0
        // Only userId is written, and createFromParcel reads that one string back, so both methods
        // must keep the same fields in the same order.
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(userId)
        }

        companion object {
            @Suppress("unused")
            @JvmField
            val CREATOR: Parcelable.Creator<Param> = object : Parcelable.Creator<Param> {
                // The non-null assertion matches writeToParcel, which always writes the non-null
                // userId.
                override fun createFromParcel(source: Parcel) = Param(source.readString()!!)

                override fun newArray(size: Int) = arrayOfNulls<Param>(size)
            }
        }
    }

    //region IPage
    override val nonSignedUserAccessAllowed: Boolean
        get() = true

    override val pageParams: PageParams =
        PageParams(
            this,
            stringFromResId(R.string.tab_title_reviews),
            "",
        )
    //endregion IPage

    //region Lifecycle
    override fun setupUI() {
        super.setupUI()

        // view!! needs setupUI to run once the fragment's view exists, because the recycler view
        // is found by id inside it.
        view!!.findViewById<RecyclerView>(R.id.recyclerView)
            .setBackgroundColor(colorFromAttrId(R.attr.bgColorSecondary))
    }
    //endregion Lifecycle

    //region InnerCallbacks - AdapterDataLoading
    override fun getRemoteData(skip: Int, limit: Int, response: Response<List<Review>>) {
        // skip and limit come from the base class paging and pass through unchanged, with limit
        // last as this service call takes it.
        userService.getReviews((param as Param).userId, skip, response, limit)
    }
    //endregion InnerCallbacks

    //region InnerCallbacks - RecyclerAdapter
    override val viewClass: KClass<ModelAdapterViews.Review>
        get() = ModelAdapterViews.Review::class

    override val itemDecorator: RecyclerView.ItemDecoration
        get() = VerticalSpacingDecorator(8, 8)

    /**
     * This is read on each access, so it follows isCurrentUser: your own profile gets the "own"
     * texts and any other profile gets the "user" texts, both with the same image.
     */
    override val emptyDataViewConfiguration: EmptyDataViewConfiguration
        get() = if (isCurrentUser) ownEmptyDataViewConfiguration else userEmptyDataViewConfiguration

    private val ownEmptyDataViewConfiguration = EmptyDataViewConfiguration(
        stringFromResId(R.string.empty_data_header_reviews_own),
        stringFromResId(R.string.empty_data_description_reviews_own),
        imageResourceId = R.drawable.ic_empty_reviews,
    )
    private val userEmptyDataViewConfiguration = EmptyDataViewConfiguration(
        stringFromResId(R.string.empty_data_header_reviews_user),
        stringFromResId(R.string.empty_data_description_reviews_user),
        imageResourceId = R.drawable.ic_empty_reviews,
    )

    /**
     * True only when the signed-in user's id equals the profile's userId, for example viewing your
     * own profile.
     */
    private val isCurrentUser: Boolean
        get() = userManager.userId == (param as Param).userId

    override fun setRowData(
        viewHolder: BaseRecyclerAdapter.BaseViewHolder<out ModelAdapterViews.Review>,
        model: Review,
        position: Int
    ) {
        viewHolder.views.mainText.text = model.text
        viewHolder.views.rating.set(RatingBarView.Size.Small)
        viewHolder.views.rating.rating = model.rating
        // Rows are recycled, so visibility is reset on every bind; the item view is shown only
        // when an offer exists, matching the offer block below that fills it.
        viewHolder.views.item.visibleOrGone(model.offer != null)
        // The author is built from the review, and its id is captured by the report and user click
        // handlers.
        val reviewAuthor = User(model)
        // The report button shows only when the list is the signed-in user's own reviews; on other
        // profiles it is made invisible rather than removed.
        viewHolder.views.report.visibleOrInvisible((param as Param).userId == userManager.userId)
        // The listener is set again on every bind, so a recycled row reports the author of its
        // current review.
        viewHolder.views.report.setOnClickListener {
            (navigable as Navigable).reviewsFragmentOnReportUser(this@ReviewsFragment, reviewAuthor.id)
        }
        viewHolder.views.user.set(reviewAuthor)
        viewHolder.views.user.setClickable { onUserClick(reviewAuthor) }
        // Inside apply, item refers to offer.item.
        model.offer?.apply {
            viewHolder.views.item.set(item, R.drawable.bg_stroked)
            viewHolder.views.item.setArrowRight()
            viewHolder.views.item.setClickable { onItemClick(item) }
        }
        setReviewDate(viewHolder.views.date, model)
    }
    //endregion RecyclerAdapter

    interface Navigable: INavigable, RequiredUserLoginAccessNavigable {
        fun reviewsFragmentOnUser(reviewsFragment: ReviewsFragment, userId: String)
        fun reviewsFragmentOnReportUser(reviewsFragment: ReviewsFragment, userId: String)
        fun reviewsFragmentOnItem(reviewsFragment: ReviewsFragment, itemId: String)
    }

    private fun onUserClick(user: User) {
        (navigable as Navigable).reviewsFragmentOnUser(this, user.id)
    }

    private fun onItemClick(item: Item) {
        (navigable as Navigable).reviewsFragmentOnItem(this, item.id)
    }

    /**
     * The text is cleared first so a recycled row never keeps a previous review's date; a review
     * without an offer shows no date.
     */
    private fun setReviewDate(textView: TextView, model: Review) {
        textView.text = ""
        model.offer?.let { offer ->
            val formattedDate = offer.item.traded?.parseDate()?.formattedDate() ?: ""
            textView.text = stringFromResId(R.string.review_date_buyer, formattedDate)
        }
    }
}
