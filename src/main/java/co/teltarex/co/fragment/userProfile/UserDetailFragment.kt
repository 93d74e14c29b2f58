/*
 * Shows a user's profile as a header above a five-page pager, for either the signed-in user or
 * someone else. setupUI draws any user already held, then fetches a fresh copy through getUser,
 * and setupUser hands it to setupHeader. Swipe-refresh and page selection trigger the same fetch.
 * The `user` field is the state shared by the header, the overflow menu and the collapsing
 * toolbar. Follow toggles update the UI optimistically and reverse the change if the service
 * reports failure. isCurrentUser picks both the page set in createPage and the header and menu
 * variant.
 */
package co.teltarex.co.fragment.userProfile

import android.os.Bundle
import android.os.Parcelable
import android.view.View
import android.widget.ImageView

import co.teltarex.co.Analytics
import co.teltarex.co.R
import co.teltarex.co.UserDetailEvent
import co.teltarex.co.extension.colorFromAttrId
import co.teltarex.co.extension.nicknamed
import co.teltarex.co.extension.parseDate
import co.teltarex.co.extension.setImageUrl
import co.teltarex.co.extension.stringFromResId
import co.teltarex.co.extension.stringQuantityFromResId
import co.teltarex.co.extension.style
import co.teltarex.co.extension.visibleOrGone
import co.teltarex.co.fragment.base.BaseViewPagerFragment
import co.teltarex.co.fragment.base.INavigable
import co.teltarex.co.fragment.base.IPage
import co.teltarex.co.fragment.base.RequiredUserLoginAccessNavigable
import co.teltarex.co.manager.Manager
import co.teltarex.co.manager.interfaces.IUserManager
import co.teltarex.co.model.NamedFun
import co.teltarex.co.model.Response
import co.teltarex.co.model.User
import co.teltarex.co.net.Service
import co.teltarex.co.net.abstract_.IUserService
import co.teltarex.co.utils.CollapseUtils
import co.teltarex.co.utils.ILogin
import co.teltarex.co.utils.Navigation
import co.teltarex.co.utils.TextUtils
import co.teltarex.co.view.ActionBarParams
import co.teltarex.co.view.RatingBarView
import co.teltarex.co.view.Widget
import co.teltarex.co.view.dialogs.Dialogs

import io.supercharge.shimmerlayout.ShimmerLayout

import khronos.days

import kotlinx.android.parcel.Parcelize
import kotlinx.android.synthetic.main.fragment_base_view_pager_with_header.view.*
import kotlinx.android.synthetic.main.view_user_profile_header.view.*

class UserDetailFragment : BaseViewPagerFragment<UserDetailFragment.Navigable, UserDetailFragment.Param>(), ILogin {

    // Launch arguments. `tab` is a one-shot request: setupUI switches to it and then sets it to
    // null, so later setupUI calls leave the selected page alone.
    @Parcelize
    data class Param(
        val userId: String,
        var tab: Tab? = null
    ) : Parcelable

    // Maps a tab to a pager position. The two order lists have five entries each, matching
    // pageCount and the positions in createPage. The signed-in user's list leaves out GROUPS, and
    // the other-user list leaves out FAVOURITE_ITEMS.
    enum class Tab {
        ITEMS, FAVOURITE_ITEMS, REVIEWS, GROUPS, FOLLOWERS, FOLLOWINGS;

        private val currentUserOrder by lazy { listOf(ITEMS, REVIEWS, FAVOURITE_ITEMS, FOLLOWINGS, FOLLOWERS) }
        private val otherUserOrder by lazy { listOf(ITEMS, GROUPS, REVIEWS, FOLLOWINGS, FOLLOWERS) }

        /**
         * For example, REVIEWS gives 1 for the signed-in user and 2 for another user.
         */
        fun getTabIndex(isCurrentUser: Boolean) = if (isCurrentUser) currentUserOrder.indexOf(this) else otherUserOrder.indexOf(this)
    }

    // Extends the child pages' navigables, so the same navigable object is passed unchanged to
    // every page built in createPage.
    interface Navigable : INavigable, RequiredUserLoginAccessNavigable, UserItemsFragment.Navigable, UserFavouriteItemsFragment.Navigable, ReviewsFragment.Navigable, FollowersFragment.Navigable, UserGroupsFragment.Navigable {
        fun userDetailFragmentOnInviteFriends(userDetailFragment: UserDetailFragment)
        fun userDetailFragmentDidLogout(userDetailFragment: UserDetailFragment)
        fun userDetailFragmentOnEdit(userDetailFragment: UserDetailFragment, user: User)
        fun userDetailFragmentOnAbout(userDetailFragment: UserDetailFragment)
        fun userDetailFragmentOnHelp(userDetailFragment: UserDetailFragment)
        fun userDetailFragmentOnMessage(userDetailFragment: UserDetailFragment, userId: String)
        fun userDetailFragmentOnReport(userDetailFragment: UserDetailFragment, userId: String)
        fun userDetailFragmentDidDelete(userDetailFragment: UserDetailFragment)
    }

    // Evaluated on each read by comparing the launch user id with the signed-in id from
    // userManager.
    private val isCurrentUser: Boolean get() = param?.userId == userManager.userId

    private lateinit var profileHeaderView: View

    // Last user received with deleted false. It stays null until the first successful fetch, and
    // menu entries and the collapse callback check it before use.
    private var user: User? = null
    internal val userService: IUserService = Service.get(IUserService::class.java)
    protected val userManager: IUserManager = Manager.get(IUserManager::class.java)
    // This same object is changed later by the collapse callbacks in setupCollapse, which add or
    // remove the user and the buttons.
    override val actionBarParams: ActionBarParams =
        ActionBarParams(rightButton1 = ActionBarParams.Image.createMenu { onMenuClick() }, translucentActionBar = true)
    override val layoutResourceId: Int get() = R.layout.fragment_base_view_pager_with_header

    // Signed-out users may open the screen only when a non-empty user id was passed.
    override val nonSignedUserAccessAllowed: Boolean get() = !param?.userId.isNullOrEmpty()
    override val pageCount = 5
    protected override val tabType: TabType get() = TabType.SMALL
    protected override val tabAlignment: TabAlignment get() = TabAlignment.LEFT
    override val tabScrollState: TabScrollState get() = TabScrollState.DISABLED_EXPANDED
    // The root of the inflated header must be a ShimmerLayout, or this cast throws. Reading it
    // before onViewCreated assigns profileHeaderView also throws, because the field is lateinit.
    override val shimmerLoadingViews: List<ShimmerLayout> get() = listOf(profileHeaderView as ShimmerLayout)

    // The header stub is inflated before super.onViewCreated, so anything the base class runs from
    // that call can already use profileHeaderView.
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        requireView().vsHeader.setLayoutResource(R.layout.view_user_profile_header)
        profileHeaderView = requireView().vsHeader.inflate()

        super.onViewCreated(view, savedInstanceState)
    }

    override fun setupUI() {
        super.setupUI()

        // Draws a user kept from an earlier load right away, before the fresh fetch below replaces
        // it.
        user?.let { setupUser(it) }
        updateUser()

        param?.tab?.let {
            requireView().viewPager.setCurrentItem(it.getTabIndex(isCurrentUser), true)
            param?.tab = null
        }

        // If vLayout is not visible yet, setupCollapse is posted to the app bar so it runs later
        // on the UI thread.
        if (view?.vLayout?.visibility == View.VISIBLE) setupCollapse()
        else {
            requireView().layoutAppBar.post {
                setupCollapse()
            }
        }

        // Throws if the fragment was created without a Param.
        Analytics.log(UserDetailEvent(param!!.userId))
    }

    override fun onThisAsPageSelected() {
        super.onThisAsPageSelected()

        // Skips the fetch when the current user may not access this screen.
        if (!accessAllowed) return

        updateUser()
    }

    override fun onSwipeRefreshInvoked() {
        super.onSwipeRefreshInvoked()

        updateUser()
    }

    // Positions follow the Tab order lists, so Tab.getTabIndex and this method must change
    // together. Both following and followers pages take FollowersFragment.Param.
    override fun createPage(position: Int): IPage {
        return if (isCurrentUser)
            when (position) {
                0 -> Navigation.createBaseFragment(UserItemsFragment::class, UserItemsFragment.Param(param!!.userId), navigable)
                1 -> Navigation.createBaseFragment(ReviewsFragment::class, ReviewsFragment.Param(param!!.userId), navigable)
                2 -> Navigation.createBaseFragment(UserFavouriteItemsFragment::class, navigable)
                3 -> Navigation.createBaseFragment(FollowingsFragment::class, FollowersFragment.Param(param!!.userId), navigable)
                else -> Navigation.createBaseFragment(FollowersFragment::class, FollowersFragment.Param(param!!.userId), navigable)
            }
        else
            when (position) {
                0 -> Navigation.createBaseFragment(UserItemsFragment::class, UserItemsFragment.Param(param!!.userId), navigable)
                1 -> Navigation.createBaseFragment(UserGroupsFragment::class, UserGroupsFragment.Param(param!!.userId), navigable)
                2 -> Navigation.createBaseFragment(ReviewsFragment::class, ReviewsFragment.Param(param!!.userId), navigable)
                3 -> Navigation.createBaseFragment(FollowingsFragment::class, FollowersFragment.Param(param!!.userId), navigable)
                else -> Navigation.createBaseFragment(FollowersFragment::class, FollowersFragment.Param(param!!.userId), navigable)
            }
    }

    // finishAsync is only reached from the success callback. On failure, getUser sends the error
    // to handleError instead.
    private fun updateUser() {
        startAsync(false, initialSetup, {
            getUser {
                setupUser(it)

                finishAsync()
            }
        })
    }

    // A deleted user produces a toast and a navigation callback. The `user` field and the header
    // are left as they were.
    internal fun setupUser(user: User) {
        if (user.deleted) {
            toast(stringFromResId(R.string.user_deleted))
            navigable.userDetailFragmentDidDelete(this)
            return
        }

        this.user = user

        setupHeader(user)
    }

    // onSuccess runs only for a successful response, and errors go to handleError.
    internal fun getUser(onSuccess: (User) -> Unit) {
        userService.getUserInfo(param!!.userId, Response({
            onSuccess(it)
        }, { handleError(it) }))
    }

    // The list is rebuilt on every tap, so the follow label shows isFollowed as it stands when the
    // menu opens. Entries that need the user return without effect if no user has loaded yet.
    private fun onMenuClick() {
        val menu = mutableListOf<NamedFun>()
        if (isCurrentUser) {
            menu.add(NamedFun(stringFromResId(R.string.own_user_profile_menu_account_settings)) {
                val user = user ?: return@NamedFun
                navigable.userDetailFragmentOnEdit(this@UserDetailFragment, user)
            })
            menu.add(NamedFun(stringFromResId(R.string.own_user_profile_menu_help_center)) {
                navigable.userDetailFragmentOnHelp(this@UserDetailFragment)
            })
            menu.add(NamedFun(stringFromResId(R.string.own_user_profile_menu_about_paperclip)) {
                navigable.userDetailFragmentOnAbout(this@UserDetailFragment)
            })
            menu.add(NamedFun(stringFromResId(R.string.own_user_profile_menu_invite_friends)) {
                navigable.userDetailFragmentOnInviteFriends(this@UserDetailFragment)
            })
            menu.add(NamedFun(stringFromResId(R.string.own_user_profile_menu_log_out), true) {
                Dialogs.logOut(requireContext(), this@UserDetailFragment) { navigable.userDetailFragmentDidLogout(this@UserDetailFragment) }
            })
        } else {
            menu.add(NamedFun(stringFromResId(R.string.menu_message)) {
                val user = user ?: return@NamedFun
                if (!navigable.isRequiredUserLoginAccessEnabled()) return@NamedFun
                navigable.userDetailFragmentOnMessage(this@UserDetailFragment, user.id)
            })

            // The follow entry is offered only once a user is loaded, because its label depends on
            // isFollowed.
            user?.let { user ->
                menu.add(NamedFun(stringFromResId(if (user.isFollowed) R.string.menu_unfollow else R.string.menu_follow)) {

                    // Calling the same toggle on failure reverts the optimistic flip. This path
                    // changes isFollowed and moves the follower count with it.
                    val changeFollow = {
                        user.isFollowed = !user.isFollowed
                        user.followersCount += if (user.isFollowed) 1 else -1

                        setupHeader(user)
                    }

                    // The login check runs before the optimistic flip, so a refused login changes
                    // nothing. Example: not followed, 10 followers. The count becomes 11 and the
                    // request sends isFollowed true. A failure toggles back to 10.
                    if (!navigable.isRequiredUserLoginAccessEnabled()) return@NamedFun
                    changeFollow()

                    // On failure the optimistic change is reverted
                    userService.follow(user.id, user.isFollowed, Response({
                    }, {
                        changeFollow()
                    }))
                })
            }
            menu.add(NamedFun(stringFromResId(R.string.menu_report), true) {
                val user = user ?: return@NamedFun
                navigable.userDetailFragmentOnReport(this@UserDetailFragment, user.id)
            })
        }

        Dialogs.showListMenu(requireContext(), menu)
    }

    // The first callback shows the loaded user in the toolbar once. It is guarded by
    // actionBarParams.user being null and is skipped while `user` is null.
    private fun setupCollapse() {
        if (requireView().layoutAppBar != null) {
            CollapseUtils.setupCollapse(
                baseActivity,
                requireView().layoutAppBar,
                {
                    if (actionBarParams.user == null && user != null) {
                        actionBarParams.setUser(user!!) {
                        }
                        baseActivity.updateToolbar(actionBarParams, true)
                    }
                },
                {
                    // On expand, the user and the second right button are cleared and the menu
                    // button is restored only if a user was shown, so repeated callbacks do nothing.
                    if (actionBarParams.user != null) {
                        actionBarParams.clearUser()
                        actionBarParams.rightButton1 = ActionBarParams.Image.createMenu { onMenuClick() }
                        actionBarParams.rightButton2 = null
                        baseActivity.updateToolbar(actionBarParams, true)
                    }
                },
                false,
                false)
        }
    }

    // Animates the pager to the tab's position, using the order list that matches isCurrentUser.
    private fun setTab(tab: Tab) {
        requireView().viewPager.setCurrentItem(tab.getTabIndex(isCurrentUser), true)
    }

    // Runs on every load and after each menu follow toggle. Each run sets the click listeners
    // again, replacing the earlier ones, so they act on the user passed in this time.
    internal fun setupHeader(user: User) {
        // Users registered within the last 28 days without a rating are shown as new
        val isNew = user.created.parseDate() > 28.days.ago && user.starRating == 0
        profileHeaderView.ratingBar.visibleOrGone(!isNew)
        profileHeaderView.tvReviewsNew.visibleOrGone(isNew)

        if (!isNew) {
            profileHeaderView.ratingBar.set(RatingBarView.Size.Small)
            profileHeaderView.ratingBar.rating = user.starRating
        }

        profileHeaderView.tvName.text = user.name
        profileHeaderView.ivProfileImage.setImageUrl(user.pictureUrl)

        profileHeaderView.tvFollowers.text = stringFromResId(R.string.profile_header_followers, user.followersCount)
        profileHeaderView.tvFollowers.setOnClickListener { setTab(Tab.FOLLOWERS) }
        profileHeaderView.tvFollowing.text = stringFromResId(R.string.profile_header_following, user.followingCount)
        profileHeaderView.tvFollowing.setOnClickListener { setTab(Tab.FOLLOWINGS) }

        profileHeaderView.tvUsername.text = user.nickname.nicknamed()
        // Uses the location object's name, then locationName, then an empty string.
        profileHeaderView.tvLocation.text = user.location.name ?: user.locationName ?: ""

        // The button is always visible. The branches below decide whether it opens settings or
        // toggles follow.
        profileHeaderView.btnMedium.visibleOrGone(true)

        val reviewsText = TextUtils.spannable(
            stringQuantityFromResId(R.plurals.user_profile_reviews, user.reviewsCount, user.reviewsCount),
            user.reviewsCount.toString(), colorFromAttrId(R.attr.textColorPrimary), R.font.sofia_pro_regular)
        profileHeaderView.tvReviews.text = reviewsText
        profileHeaderView.tvReviews.setOnClickListener { setTab(Tab.REVIEWS)  }
        profileHeaderView.ratingBar.setOnClickListener { setTab(Tab.REVIEWS) }

        if (isCurrentUser) {
            profileHeaderView.btnMedium.style(Widget.Paperclip.Button::tertiary)
            profileHeaderView.btnMedium.text = stringFromResId(R.string.settings)
            profileHeaderView.btnMedium.setOnClickListener {
                navigable.userDetailFragmentOnEdit(this, user)
            }

            profileHeaderView.ivSmall.visibleOrGone(false)

            val badges = profileHeaderView.vVerificationsTop
            setupVerifications(badges, user.getVerifications())

        } else {
            // Passing null only redraws the button and follower count from the current state. The
            // counts are not changed.
            setFollow(null, user, profileHeaderView)
            profileHeaderView.btnMedium.setOnClickListener {
                if (!navigable.isRequiredUserLoginAccessEnabled()) return@setOnClickListener
                // The state is flipped before the request, so the request sends the new value. On
                // failure, the next setFollow call negates the current state again, which restores
                // both the flag and the count.
                setFollow(!user.isFollowed, user, profileHeaderView)

                userService.follow(user.id, user.isFollowed, Response({
                }, {
                    setFollow(!user.isFollowed, user, profileHeaderView)
                }))
            }

            // The message shortcut appears only on other users' profiles, behind the same login
            // check as the menu entry.
            profileHeaderView.ivSmall.visibleOrGone(true)
            profileHeaderView.ivSmall.setImageResource(R.drawable.ic_email_bold_circle)
            profileHeaderView.ivSmall.setOnClickListener {
                if (!navigable.isRequiredUserLoginAccessEnabled()) return@setOnClickListener
                navigable.userDetailFragmentOnMessage(this, user.id)
            }

            val badges = profileHeaderView.vVerificationsTop
            setupVerifications(badges, user.getVerifications())
        }
    }

    // A non-null `follow` sets the flag and moves followersCount by one in the matching direction.
    // Null only redraws. Callers pass the negation of isFollowed, so each call really toggles.
    internal fun setFollow(follow: Boolean?, user: User, profileHeaderView: View) {
        follow?.let {
            user.isFollowed = follow
            user.followersCount += if (follow) 1 else -1
        }

        if (user.isFollowed) {
            profileHeaderView.btnMedium.text = stringFromResId(R.string.tab_title_following)
            profileHeaderView.btnMedium.style(Widget.Paperclip.Button::positive)
            profileHeaderView.tvFollowers.text = stringFromResId(R.string.profile_header_followers, user.followersCount)
        } else {
            profileHeaderView.btnMedium.text = stringFromResId(R.string.menu_follow)
            profileHeaderView.btnMedium.style(Widget.Paperclip.Button::tertiary)
            profileHeaderView.tvFollowers.text = stringFromResId(R.string.profile_header_followers, user.followersCount)
        }
    }

    // Only the number of true flags from getAsList matters here. The three image views are walked
    // from ivThird back to ivFirst, and index i gets an icon only when more than i flags are true.
    // Example: two true flags put the phone icon on ivThird and the email icon on ivSecond, and
    // ivFirst is left unchanged.
    private fun setupVerifications(view: View, verifications: User.Verifications) {
        val images = listOf<ImageView>(
            view.findViewById(R.id.ivFirst),
            view.findViewById(R.id.ivSecond),
            view.findViewById(R.id.ivThird))
        val availables = verifications.getAsList().filter { it }
        images.reversed().forEachIndexed { i, imageView ->
            availables.getOrNull(i) ?: return@forEachIndexed

            when (i) {
                0 -> imageView.setImageResource(R.drawable.ic_phone_circle_stroked)
                1 -> imageView.setImageResource(R.drawable.ic_email_bold_circle_stroked)
                else -> imageView.setImageResource(R.drawable.ic_facebook_circle_stroked)
            }
        }
    }
}
