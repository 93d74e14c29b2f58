/*
 * Shows an info screen for the group passed in Param. The screen has a header row with thumbnail,
 * name and summary text, an optional description, and action rows chosen from the group's joined,
 * public and blocked flags. User actions are not handled here: each is forwarded to the Navigable
 * host along with this fragment and the group or its id. Leaving is delegated to ILeaveGroup, and
 * onGroupLeft passes the outcome to the host. Param must be set before setupUI runs, since every
 * read uses param!!.
 */
package co.teltarex.co.fragment.group

import android.content.Context
import android.os.Parcelable

import co.teltarex.co.R
import co.teltarex.co.extension.getDp
import co.teltarex.co.extension.setImageUrl
import co.teltarex.co.extension.stringFromResId
import co.teltarex.co.extension.toEnum
import co.teltarex.co.extension.visibleOrGone
import co.teltarex.co.extension.visibleOrInvisible
import co.teltarex.co.fragment.base.BaseFragment
import co.teltarex.co.fragment.base.INavigable
import co.teltarex.co.model.Group
import co.teltarex.co.utils.GroupUtils
import co.teltarex.co.utils.ILeaveGroup
import co.teltarex.co.view.ActionBarParams
import co.teltarex.co.view.ItemListController
import kotlinx.android.parcel.Parcelize
import kotlinx.android.synthetic.main.fragment_group_info.*

class GroupInfoFragment : BaseFragment<GroupInfoFragment.Navigable, GroupInfoFragment.Param>(),
        ILeaveGroup {
    // Callbacks the host implements; each receives this fragment so the host can tell which screen
    // raised the event.
    interface Navigable : INavigable {
        fun groupInfoFragmentOnShareGroup(groupInfoFragment: GroupInfoFragment, group: Group)

        fun groupInfoFragmentOnGroupAdmins(
                groupInfoFragment: GroupInfoFragment,
                groupId: String
        )

        fun groupInfoFragmentOnReportGroup(
                groupInfoFragment: GroupInfoFragment,
                groupId: String
        )

        fun groupInfoFragmentOnGroupNotification(
                groupInfoFragment: GroupInfoFragment,
                groupId: String,
                notification: Group.PostNotification)

        fun groupInfoFragmentOnInviteMembers(groupInfoFragment: GroupInfoFragment, group: Group)

        fun groupInfoFragmentDidLeftGroup(groupInfoFragment: GroupInfoFragment)
    }

    @Parcelize
    data class Param(val group: Group) : Parcelable

    override val layoutResourceId: Int
        get() = R.layout.fragment_group_info

    // The share lambda reads param only when tapped, so param need not be set yet when this
    // property is initialised.
    override val actionBarParams: ActionBarParams = ActionBarParams(
            centerText = ActionBarParams.Text(stringFromResId(R.string.group_info)),
            rightButton = ActionBarParams.Image(
                    srcResourceId = R.drawable.ic_share_circle,
                    onClick = {
                        navigable.groupInfoFragmentOnShareGroup(this, param!!.group)
                    },
                    padding = 8
            )
    )

    override val nonSignedUserAccessAllowed: Boolean
        get() = true

    // super<ILeaveGroup> picks the interface's implementation explicitly, and this override only
    // delegates to it.
    override fun leaveGroup(context: Context, group: Group) {
        super<ILeaveGroup>.leaveGroup(context, group)
    }

    override fun setupUI() {
        super.setupUI()
        setupGroupRow()
        setupDescription()
        setupController()

        // Unlike the rows added in setupController, the invite row is wired whatever the group's
        // state.
        layoutInviteFriends.setOnClickListener {
            navigable.groupInfoFragmentOnInviteMembers(
                    groupInfoFragment = this,
                    group = (param as Param).group
            )
        }
    }

    // Reuses the list-row layout as a header: the image is forced visible and the right-hand area
    // is hidden, because this row has no trailing action.
    private fun setupGroupRow() {
        imageViewRound.visibleOrInvisible(true)
        imageViewRound.setImageUrl(param!!.group.thumbnailUrl)
        tvMain.text = param!!.group.name
        tvDescription.text = GroupUtils.formatRowDescriptionText(
                model = param!!.group
        )

        rlRight.visibleOrGone(false)
    }

    private fun setupDescription() {
        val description = param!!.group.description

        layoutDescription.text = description
        // A null description and an empty one are treated the same: both the text and its divider
        // are hidden, so no blank block or stray line remains.
        layoutDescription.visibleOrGone(!(description == null || description.isEmpty()))
        layoutDivider.visibleOrGone(!(description == null || description.isEmpty()))
    }

    // For a joined group this adds Admins, Notifications, Report and Leave. For a public group the
    // user has not joined, it adds only Admins. A blocked group, or a private unjoined one, gets
    // no rows at all.
    private fun setupController() {
        if (param!!.group.joined || param!!.group.public) {
            if (param!!.group.isBlocked)
                return

            val controller = ItemListController(layoutController)

            controller.addSimpleRow(
                    params = ItemListController.SimpleRowParams(
                            mainText = stringFromResId(R.string.group_admins),
                            onRowClick = {
                                navigable.groupInfoFragmentOnGroupAdmins(
                                        groupInfoFragment = this,
                                        groupId = param!!.group.id
                                )
                            }
                    ),
                    divider = if (param!!.group.joined) {
                        // The big divider separates Admins from the member-only rows that follow;
                        // a non-member sees nothing below Admins, so the default divider is used.
                        ItemListController.Divider.BIG
                    } else {
                        ItemListController.Divider.DEFAULT
                    }
            )
            if (param!!.group.joined) {
                // The notification setting is read and converted with toEnum when the row is
                // tapped, not when it is built.
                controller.addSimpleRow(
                        params = ItemListController.SimpleRowParams(
                                mainText = stringFromResId(R.string.notifications),
                                onRowClick = {
                                    navigable.groupInfoFragmentOnGroupNotification(
                                            groupInfoFragment = this,
                                            groupId = param!!.group.id,
                                            notification = param!!.group.postNotifications
                                                    .toEnum(Group.PostNotification::class)
                                    )
                                }
                        ),
                        divider = ItemListController.Divider.BIG
                )

                controller.addSimpleRow(ItemListController.SimpleRowParams(
                        mainText = stringFromResId(R.string.menu_report_group),
                        onRowClick = {
                            navigable.groupInfoFragmentOnReportGroup(this, param!!.group.id)
                        }))

                // The Leave row has a 16dp arrow icon with no colour overlay. requireContext
                // throws if the fragment is no longer attached when the row is tapped.
                controller.addSimpleRow(
                        params = ItemListController.SimpleRowParams(
                                leftIconResId = R.drawable.ic_arrow_left,
                                leftIconOverlayColor = null,
                                leftIconSize = 16.getDp(),
                                mainText = stringFromResId(R.string.group_leave),
                                onRowClick = {
                                    leaveGroup(context = requireContext(), group = param!!.group)
                                }
                        )
                )
            }

        }
    }

    // Only informs the host that the group was left; any navigation away from this screen is up to
    // the host.
    override fun onGroupLeft() {
        navigable.groupInfoFragmentDidLeftGroup(this)
    }
}
