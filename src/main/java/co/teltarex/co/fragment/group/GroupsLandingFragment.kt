/*
 * Hosts a two-page, icon-tabbed pager whose first page lists the user's own groups and whose
 * second lists groups to discover. One navigable is handed to both pages, so its interface
 * combines both pages' callbacks with this screen's create-group callback. Selecting a page
 * rewrites the shared action bar title and pushes it to the activity. The plus button routes group
 * creation to the navigable, and addToMyGroups puts new groups into the first page's list.
 */
package co.teltarex.co.fragment.group

import co.teltarex.co.R
import co.teltarex.co.activity.MainActivity
import co.teltarex.co.extension.stringFromResId
import co.teltarex.co.fragment.base.BaseViewPagerFragment
import co.teltarex.co.fragment.base.INavigable
import co.teltarex.co.fragment.base.IPage
import co.teltarex.co.manager.Manager
import co.teltarex.co.manager.interfaces.IUserManager
import co.teltarex.co.model.CoachMark
import co.teltarex.co.model.Group
import co.teltarex.co.utils.Navigation
import co.teltarex.co.view.ActionBarParams
import android.widget.ImageView

class GroupsLandingFragment :
    BaseViewPagerFragment<GroupsLandingFragment.Navigable, Unit>() {

    /**
     * The initial title comes from currentPageIndex, and onPageSelected later mutates this same
     * object rather than replacing it.
     */
    override val actionBarParams = ActionBarParams(
        centerText = ActionBarParams.Text(getTitle(currentPageIndex)),
        rightButton = ActionBarParams.Image(R.drawable.ic_plus_primary_rounded, { createGroup() }),
    )

    override val nonSignedUserAccessAllowed: Boolean
        get() = true

    override val pageCount = 2

    override val tabType = BaseViewPagerFragment.TabType.ICON

    private val userManager: IUserManager = Manager.get(IUserManager::class.java)

    // Points the "add group" coach mark at the toolbar's right image
    override val coachMarks: List<CoachMark>
        get() = listOf(
            CoachMark(
                { !userManager.coachMarkGroupAddSeen },
                { userManager.coachMarkGroupAddSeen = true },
                (baseActivity as MainActivity).toolbar!!.findViewById<ImageView>(R.id.ivRight),
                stringFromResId(R.string.coach_mark_group_add),
                true,
                false
            )
        )

    /**
     * Position 0 gives MyGroupsFragment and every other position gives DiscoveryGroupsFragment,
     * which addToMyGroups relies on when it casts pages[0].
     */
    override fun createPage(position: Int): IPage {
        return when (position) {
            0 -> Navigation.createBaseFragment(MyGroupsFragment::class, navigable)
            else -> Navigation.createBaseFragment(DiscoveryGroupsFragment::class, navigable)
        }
    }

    private fun getTitle(tabIndex: Int): String {
        return stringFromResId(if (tabIndex == 0) R.string.groups_my else R.string.groups_discovery)
    }

    override val onPageSelected: (Int) -> Unit = {
        actionBarParams.centerText = ActionBarParams.Text(getTitle(it))
        baseActivity!!.updateToolbar(actionBarParams)
    }

    interface Navigable : INavigable, MyGroupsFragment.Navigable,
        DiscoveryGroupsFragment.Navigable {
        fun groupsLandingFragmentOnCreateGroup(groupsLandingFragment: GroupsLandingFragment)
    }

    /**
     * Appends the group to the first page's list, and does nothing when that page's
     * recyclerViewManager is null.
     */
    fun addToMyGroups(model: Group) {
        ((pages[0] as MyGroupsFragment).recyclerViewManager?.addData(listOf(model), false))
    }

    private fun createGroup() {
        navigable.groupsLandingFragmentOnCreateGroup(this)
    }
}
