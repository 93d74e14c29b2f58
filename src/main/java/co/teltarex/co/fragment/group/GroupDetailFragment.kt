/*
 * Shows one group's detail screen: a header with name, description, picture and join button above
 * three pager tabs (items, requests, members), plus a floating add button and toolbar buttons that
 * change as the header collapses. The group is fetched by id in setupUI and again on swipe
 * refresh. Every successful fetch, join or invitation acceptance goes through setupGroup, which
 * stores the group, pushes its id and admin flag into the pages, and rebuilds the header, pages
 * and button. Pages reach the loaded group through IGroupPage and use its public, joined, invited
 * and blocked flags to choose between loading data and showing an empty-state message.
 */
package co.teltarex.co.fragment.group

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Parcelable
import android.view.View
import android.view.ViewStub
import android.widget.Button
import android.widget.ImageView
import co.teltarex.co.Analytics
import co.teltarex.co.GroupDetailEvent
import co.teltarex.co.R
import co.teltarex.co.extension.setImageUrl
import co.teltarex.co.extension.stringFromResId
import co.teltarex.co.extension.visibleOrGone
import co.teltarex.co.fragment.base.BaseListFragment
import co.teltarex.co.fragment.base.BaseListFragment.EmptyDataViewConfiguration
import co.teltarex.co.fragment.base.BaseViewPagerFragment
import co.teltarex.co.fragment.base.INavigable
import co.teltarex.co.fragment.base.IPage
import co.teltarex.co.manager.Manager
import co.teltarex.co.manager.interfaces.IUserManager
import co.teltarex.co.model.Group
import co.teltarex.co.model.NamedFun
import co.teltarex.co.model.Response
import co.teltarex.co.net.ApiError
import co.teltarex.co.net.Service
import co.teltarex.co.net.abstract_.IGroupService
import co.teltarex.co.utils.CollapseUtils
import co.teltarex.co.utils.GroupUtils
import co.teltarex.co.utils.ILeaveGroup
import co.teltarex.co.utils.Navigation
import co.teltarex.co.view.ActionBarParams
import co.teltarex.co.view.LoadingTextView
import co.teltarex.co.view.PaperclipViewPager
import co.teltarex.co.view.dialogs.Dialogs
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.floatingactionbutton.FloatingActionButton
import io.supercharge.shimmerlayout.ShimmerLayout
import kotlinx.android.parcel.Parcelize

/**
 * Acts as its own ILeaveGroup, so the leave entry in the dots menu runs that interface's
 * leaveGroup, and onGroupLeft reports this fragment as finished.
 */
class GroupDetailFragment : BaseViewPagerFragment<GroupDetailFragment.Navigable, GroupDetailFragment.Param>(), ILeaveGroup {

    /**
     * Merges the callbacks of all three pages, so the one navigable passed to each page in
     * createPage serves every tab.
     */
    interface Navigable : INavigable, GroupItemsFragment.Navigable, GroupRequestsFragment.Navigable, GroupMembersTabFragment.Navigable {
        fun groupDetailFragmentDidFinish(groupDetailFragment: GroupDetailFragment)
        fun groupDetailFragmentOnGroupInfo(groupDetailFragment: GroupDetailFragment, group: Group)
        fun groupDetailFragmentOnEditGroup(groupDetailFragment: GroupDetailFragment, group: Group)
        fun groupDetailFragmentOnInviteMembers(groupDetailFragment: GroupDetailFragment, group: Group)
    }

    /**
     * setupGroup uses the ordinal as the pager index, so the order must match createPage: ITEMS 0,
     * REQUESTS 1, MEMBERS 2.
     */
    enum class Tab {
        ITEMS, REQUESTS, MEMBERS
    }

    /**
     * This is an unchecked cast, and it throws if param is not a Param.
     */
    internal val typedParam: Param get() = param as Param

    interface IGroupPage : IPage {

        /**
         * The cast throws if the page's viewPagerParent is not a GroupDetailFragment. The value is
         * null until a group is restored or fetched.
         */
        val group: Group? get() = (pageParams.viewPagerParent as GroupDetailFragment).group

        /**
         * The checks run in order: blocked first, then closed and not joined, split by invitation.
         * Null means no special empty state, and that includes a group that has not loaded yet.
         * Example: a private group the user is invited to but has not joined gets the invited
         * configuration with an accept button.
         */
        val pageEmptyDataViewConfiguration: EmptyDataViewConfiguration?
            get() {
                val group = group ?: return null
                if (group.isBlocked) {
                    return blockedEmptyDataViewConfiguration()
                }
                if (!group.public && !group.joined && !group.isInvited) {
                    return closedAndNotJoinedEmptyDataViewConfiguration()
                }
                if (!group.public && !group.joined && group.isInvited) {
                    return closedAndInvitedEmptyDataViewConfiguration()
                }
                return null
            }

        /**
         * A group that is null or blocked gives false. Otherwise the page may load only if the
         * group is public or already joined. Example: private, not joined, invited gives false, so
         * the page shows the invited empty state until acceptInvitation runs.
         */
        fun canLoadData(): Boolean {
            val group = group ?: return false
            return !group.isBlocked &&
                    (group.public || group.joined)
        }

        /**
         * Only pages that are a BaseListFragment are refreshed; for any other page the safe cast
         * makes this a no-op.
         */
        fun refresh() {
            ((pageParams.fragment as? BaseListFragment<*, *, *, *>)?.recyclerViewManager)?.refreshData(true)
        }

        /**
         * The fab's click listener calls this on whichever page is selected.
         */
        fun onAddClick()

        /**
         * Looks up the fab in the parent's view on each access, and requireView throws if the
         * parent has no view yet.
         */
        val addButton: View
            get() {
                return (pageParams.viewPagerParent as GroupDetailFragment).requireView().findViewById<FloatingActionButton>(
                    R.id.fab
                )
            }

        private fun closedAndNotJoinedEmptyDataViewConfiguration(): EmptyDataViewConfiguration {
            return EmptyDataViewConfiguration(
                headerText = stringFromResId(R.string.empty_data_header_closed_not_joined_group),
                descriptionText = stringFromResId(R.string.empty_data_description_closed_not_joined_group)
            )
        }

        /**
         * The button calls the parent's acceptInvitation, which marks the group joined and
         * refreshes every page on success.
         */
        private fun closedAndInvitedEmptyDataViewConfiguration(): EmptyDataViewConfiguration {
            return EmptyDataViewConfiguration(
                headerText = stringFromResId(R.string.empty_data_header_group_invited),
                descriptionText = stringFromResId(R.string.empty_data_description_group_invited),
                buttonText = stringFromResId(R.string.group_accept_invite),
                buttonAction = { (pageParams.viewPagerParent as GroupDetailFragment).acceptInvitation() }
            )
        }

        private fun blockedEmptyDataViewConfiguration(): EmptyDataViewConfiguration {
            return EmptyDataViewConfiguration(
                headerText = stringFromResId(R.string.empty_data_header_group_blocked),
                descriptionText = stringFromResId(R.string.empty_data_description_group_blocked)
            )
        }
    }

    /**
     * This single mutable object is changed by setupHeader, the collapse callbacks and joinGroup,
     * and each of them must call updateToolbar before the change shows.
     */
    override val actionBarParams = ActionBarParams(translucentActionBar = true)
    /**
     * Routes to ILeaveGroup's implementation, which the non-admin dots menu calls.
     */
    override fun leaveGroup(context: Context, group: Group) = super<ILeaveGroup>.leaveGroup(context, group)
    override val nonSignedUserAccessAllowed = true
    override val layoutResourceId = R.layout.fragment_base_view_pager_with_header
    /**
     * Works together with the setPages call in setupGroup, which runs only once a group is known.
     */
    override val setPagesManually = true
    override val tabScrollState = TabScrollState.DISABLED_EXPANDED
    override val tabType = TabType.SMALL
    override val tabAlignment = TabAlignment.LEFT
    /**
     * Must agree with the three positions in createPage and with the pages[0], [1] and [2] casts
     * in setupGroup and setTabInfo.
     */
    override val pageCount = 3
    /**
     * Switches the fab icon to match the newly selected tab.
     */
    override val onPageSelected: (Int) -> Unit = { updateFabIcon() }

    /**
     * Lazy, so headerView is read only on first use; reading it before setupUI assigns it throws.
     * The cast requires view_group_header's root to be a ShimmerLayout.
     */
    override val shimmerLoadingViews by lazy { listOf<ShimmerLayout>(headerView as ShimmerLayout) }
    private lateinit var headerView: View

    /**
     * tab is a var so setupGroup can clear it after one use.
     */
    @Parcelize
    data class Param(val groupId: String, var tab: Tab? = null) : Parcelable

    internal val groupService = Service.get(IGroupService::class.java)
    private val userManager = Manager.get(IUserManager::class.java)
    /**
     * Null until restored or fetched; the methods that need it return early while it is null.
     */
    private var group: Group? = null

    /**
     * Saving the whole group lets the header be filled again right away after recreation, without
     * waiting for the fetch.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        outState.putParcelable("group", group)
        super.onSaveInstanceState(outState)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Null on first creation. When it is present, setupUI shows it before updateGroup's fetch
        // returns.
        group = savedInstanceState?.getParcelable("group")
    }

    override fun setupUI() {
        super.setupUI()
        // The layout must be set before inflate. Inflating replaces the stub in the hierarchy, so
        // this lookup works only once per view.
        requireView().findViewById<ViewStub>(R.id.vsHeader).setLayoutResource(R.layout.view_group_header)
        headerView = requireView().findViewById<ViewStub>(R.id.vsHeader).inflate()
        // A restored group is drawn at once, and updateGroup then replaces it with a fresh copy.
        group?.let { setupGroup(it) }
        updateGroup()
        setupCollapse()
        Analytics.log(GroupDetailEvent(typedParam.groupId))
    }

    /**
     * A swipe also refetches the group, so the header and flags stay current along with the page
     * lists.
     */
    override fun onSwipeRefreshInvoked() {
        super.onSwipeRefreshInvoked()
        updateGroup()
    }

    /**
     * Positions match Tab ordinals. The members tab is built with GroupMembersFragment.Param, and
     * setupGroup casts its param back to that type.
     */
    override fun createPage(position: Int): IPage {
        return when (position) {
            0 -> Navigation.createBaseFragment(GroupItemsFragment::class, GroupItemsFragment.Param(typedParam.groupId), navigable) as IPage
            1 -> Navigation.createBaseFragment(GroupRequestsFragment::class, GroupRequestsFragment.Param(typedParam.groupId), navigable) as IPage
            else -> Navigation.createBaseFragment(GroupMembersTabFragment::class, GroupMembersFragment.Param(typedParam.groupId), navigable) as IPage
        }
    }

    /**
     * On success it ends the async state and runs setupGroup. On an API error it shows the error
     * and tells the navigable the fragment is finished.
     */
    private fun updateGroup() {
        startAsync(false, initialSetup) {
            groupService.getGroup(typedParam.groupId, Response<Group>({ group: Group ->
                finishAsync()
                setupGroup(group)
            }, { error: ApiError ->
                handleError(error)
                navigable.groupDetailFragmentDidFinish(this@GroupDetailFragment)
            }))
        }
    }

    /**
     * Writes the group's id into each page param and sets the admin flags before setPages. Local
     * changes made by joinGroup and acceptInvitation are applied to the UI by calling this again.
     * The casts assume pages[0..2] have exactly the types created in createPage.
     */
    internal fun setupGroup(group: Group) {
        this.group = group
        ((pages[0] as GroupItemsFragment).param as GroupItemsFragment.Param).groupId = group.id
        ((pages[1] as GroupRequestsFragment).param as GroupRequestsFragment.Param).groupId = group.id
        ((pages[2] as GroupMembersTabFragment).param as GroupMembersFragment.Param).groupId = group.id
        setupHeader()
        setTabInfo()
        setPages()
        setupFab()
        (param as Param).tab?.let { tab ->
            // Switch to the requested tab once the pages are in place
            Handler().post {
                requireView().findViewById<PaperclipViewPager>(R.id.viewPager).setCurrentItem(tab.ordinal, true)
            }
            (param as Param).tab = null
        }
    }

    /**
     * Only the requests and members pages take an admin flag.
     */
    private fun setTabInfo() {
        group?.let { group ->
            (pages[1] as GroupRequestsFragment).isAdmin = group.isAdmin
            (pages[2] as GroupMembersTabFragment).isAdmin = group.isAdmin
        }
    }

    /**
     * The menu button is added only for joined, unblocked groups, and this method never removes
     * it. The toolbar is pushed only while the fragment is attached.
     */
    private fun setupHeader() {
        val group = group ?: return
        if (group.joined && !group.isBlocked) {
            actionBarParams.rightButton = ActionBarParams.Image.createMenu { onDotsClick() }
            if (isAdded) {
                baseActivity.updateToolbar(actionBarParams)
            }
        }
        requireView().findViewById<LoadingTextView>(R.id.tvName).text = group.name
        requireView().findViewById<LoadingTextView>(R.id.tvDescription).text = GroupUtils.formatDetailDescriptionText(group)
        requireView().findViewById<ImageView>(R.id.ivImage).setImageUrl(group.pictureUrl)
        requireView().findViewById<ImageView>(R.id.ivInfo).setOnClickListener { showInfo() }
        // Checked top to bottom: logged-out users and blocked groups get no button, members get
        // none, and invited users accept through the empty-state button instead. Example: a
        // logged-in user with a public group, not joined, invited or requested, falls to the join
        // branch and gets an enabled Join button.
        if (!userManager.isLoggedIn() || group.isBlocked) {
            requireView().findViewById<Button>(R.id.btnJoin).visibleOrGone(false)
        } else if (group.joined) {
            requireView().findViewById<Button>(R.id.btnJoin).visibleOrGone(false)
        } else if (group.isInvited) {
            requireView().findViewById<Button>(R.id.btnJoin).visibleOrGone(false)
        } else if (group.requestedJoin) {
            requireView().findViewById<Button>(R.id.btnJoin).visibleOrGone(true)
            requireView().findViewById<Button>(R.id.btnJoin).text = stringFromResId(R.string.groups_requested)
            requireView().findViewById<Button>(R.id.btnJoin).isEnabled = false
            // Join already requested: the button does nothing
            requireView().findViewById<Button>(R.id.btnJoin).setOnClickListener { }
        } else if (!group.joined) {
            requireView().findViewById<Button>(R.id.btnJoin).visibleOrGone(true)
            requireView().findViewById<Button>(R.id.btnJoin).isEnabled = true
            requireView().findViewById<Button>(R.id.btnJoin).text = stringFromResId(R.string.group_join)
            requireView().findViewById<Button>(R.id.btnJoin).setOnClickListener { joinGroup() }
        } else {
            requireView().findViewById<Button>(R.id.btnJoin).visibleOrGone(false)
        }
    }

    /**
     * The click goes to the selected page if it is an IGroupPage. This method only ever shows the
     * fab, and only for joined, unblocked groups.
     */
    private fun setupFab() {
        val group = group ?: return
        requireView().findViewById<FloatingActionButton>(R.id.fab).setOnClickListener {
            (pages[currentPageIndex] as? IGroupPage)?.onAddClick()
        }
        updateFabIcon()
        if (group.joined && !group.isBlocked) {
            requireView().findViewById<FloatingActionButton>(R.id.fab).visibleOrGone(true)
        }
    }

    /**
     * On collapse it puts the group in actionBarParams and fills free toolbar slots; on full
     * expand it clears them. The group field guards each callback so it acts once per state
     * change.
     */
    private fun setupCollapse() {
        CollapseUtils.setupCollapse(
            activity = baseActivity, layoutAppBar = requireView().findViewById<AppBarLayout>(R.id.layoutAppBar), onCollapsed = {
                if (actionBarParams.group == null) {
                    val group = group
                    if (group != null) {
                        actionBarParams.group = group
                        // With no right button yet, info takes that slot and add goes to slot 1.
                        // If the menu from setupHeader already holds it, info goes to slot 1 and
                        // add to slot 2. Example: a joined group already has the menu, so info
                        // goes to slot 1 and no add button is shown.
                        if (userManager.isLoggedIn() && !group.isBlocked) {
                            if (actionBarParams.rightButton == null) {
                                actionBarParams.rightButton = btnInfo
                                if (!group.joined && !group.isInvited && !group.requestedJoin) {
                                    actionBarParams.rightButton1 = btnAdd
                                }
                            } else if (actionBarParams.rightButton != btnInfo) {
                                actionBarParams.rightButton1 = btnInfo
                                if (!group.joined && !group.isInvited && !group.requestedJoin) {
                                    actionBarParams.rightButton2 = btnAdd
                                }
                            }
                            baseActivity.updateToolbar(actionBarParams, true)
                        } else {
                            // For a logged-out user or a blocked group, only the group is placed
                            // on the toolbar.
                            baseActivity.updateToolbar(actionBarParams, true)
                        }
                    }
                }
            }, onFull = {
                if (actionBarParams.group != null) {
                    actionBarParams.group = null
                    // Only an info button placed by onCollapsed is removed, so the menu button
                    // survives expanding.
                    if (actionBarParams.rightButton == btnInfo) {
                        actionBarParams.rightButton = null
                    }
                    actionBarParams.rightButton1 = null
                    actionBarParams.rightButton2 = null
                    baseActivity.updateToolbar(actionBarParams, true)
                }
            }, customOffsetBehaviour = true
        )
    }

    /**
     * Indexes match createPage; any other index passes 0.
     */
    private fun updateFabIcon() {
        val fab = requireView().findViewById<FloatingActionButton>(R.id.fab)
        val iconResId = when (currentPageIndex) {
            0 -> R.drawable.ic_add_item
            1 -> R.drawable.ic_add_request
            2 -> R.drawable.ic_add_user
            else -> 0
        }
        fab.setImageResource(iconResId)
    }

    /**
     * onFull and joinGroup compare slots against these instances to find where they were placed.
     */
    private val btnInfo = ActionBarParams.Image(R.drawable.ic_info_secondary, onClick = { showInfo() })
    private val btnAdd = ActionBarParams.Image(R.drawable.ic_plus_secondary_circle, onClick = { joinGroup() })

    private fun showInfo() {
        group?.let { group -> navigable.groupDetailFragmentOnGroupInfo(this, group) }
    }

    /**
     * For public or invited groups the join takes effect directly and the local flags become
     * joined. For private groups the request is only marked pending. Example: a private, uninvited
     * group gets requestedJoin = true, and setupGroup then shows the disabled Requested button.
     */
    private fun joinGroup() {
        val group = group ?: return
        if (group.public || group.isInvited) {
            startAsync {
                groupService.requestJoin(group.id, safeResponse {
                    finishAsync()
                    group.isInvited = false
                    group.requestedJoin = false
                    group.joined = true
                    toast(stringFromResId(R.string.group_joined))
                    setupGroup(group)
                })
            }
        } else {
            startAsync {
                groupService.requestJoin(group.id, safeResponse {
                    finishAsync()
                    group.requestedJoin = true
                    setupGroup(group)
                })
            }
        }
        // The add button is removed from whichever slot holds it as soon as the request starts,
        // before any response, so it cannot be pressed twice.
        if (actionBarParams.rightButton1 == btnAdd) {
            actionBarParams.rightButton1 = null
            baseActivity.updateToolbar(actionBarParams)
        } else if (actionBarParams.rightButton2 == btnAdd) {
            actionBarParams.rightButton2 = null
            baseActivity.updateToolbar(actionBarParams)
        }
    }

    /**
     * Passes true to accept. Pages are refreshed afterwards because canLoadData now returns true
     * for the joined group.
     */
    internal fun acceptInvitation() {
        val group = group ?: return
        startAsync {
            groupService.respondToGroupInvite(group.id, true, safeResponse {
                finishAsync()
                group.isInvited = false
                group.requestedJoin = false
                group.joined = true
                toast(stringFromResId(R.string.group_joined))
                setupGroup(group)
                pages.forEach { (it as? IGroupPage)?.refresh() }
            })
        }
    }

    /**
     * This is reachable only from the menu button that setupHeader installs for joined, unblocked
     * groups. Admins go to editing, and everyone else gets invite and leave options.
     */
    private fun onDotsClick() {
        val group = group ?: return
        if (group.isAdmin) {
            navigable.groupDetailFragmentOnEditGroup(this, group)
        } else {
            Dialogs.showListMenu(context, listOf(
                NamedFun(stringFromResId(R.string.invite_friends)) { inviteFriends() },
                NamedFun(stringFromResId(R.string.group_leave)) { leaveGroup(requireContext(), group) }
            ))
        }
    }

    private fun inviteFriends() {
        group?.let { group -> navigable.groupDetailFragmentOnInviteMembers(this, group) }
    }

    /**
     * The screen is reported as finished, because a group the user has left no longer has a joined
     * detail view.
     */
    override fun onGroupLeft() {
        navigable.groupDetailFragmentDidFinish(this)
    }
}
