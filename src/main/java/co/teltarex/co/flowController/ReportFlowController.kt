/*
 * Opens report screens for items, users, groups and group members, and closes them again. Each
 * report method pushes the matching fragment with an id param and this controller as its
 * navigable, so the fragment's finish and cancel callbacks come back here. Finish and cancel are
 * handled identically for every kind: both call Navigation.pop on the activity and pass no result
 * on.
 */
package co.teltarex.co.flowController

import android.os.Parcel
import android.os.Parcelable
import co.teltarex.co.fragment.ReportGroupFragment
import co.teltarex.co.fragment.ReportGroupMemberFragment
import co.teltarex.co.fragment.ReportItemFragment
import co.teltarex.co.fragment.ReportUserFragment
import co.teltarex.co.utils.Navigation

class ReportFlowController() : Parcelable, IFlowController,
    ReportItemFragment.Navigable, ReportUserFragment.Navigable, ReportGroupFragment.Navigable, ReportGroupMemberFragment.Navigable {

    companion object {
        @JvmField
        val CREATOR : Parcelable.Creator<ReportFlowController> = object : Parcelable.Creator<ReportFlowController> {
            // writeToParcel always writes 1, so restoring yields a new stateless controller. A 0
            // would yield null.
            override fun createFromParcel(source: Parcel): ReportFlowController? = if (source.readInt() != 0) ReportFlowController() else null
            override fun newArray(size: Int): Array<ReportFlowController?> = arrayOfNulls(size)
        }
    }

    fun reportItem(itemId : String) {
        // Item, user and group reports slide in vertically. The group member report below passes
        // no animation argument.
        Navigation.switchFragmentInActivity(activity, ReportItemFragment::class, ReportItemFragment.Param(itemId), this,
            Navigation.Animation.VERTICAL)
    }

    fun reportUser(userId : String) {
        Navigation.switchFragmentInActivity(activity, ReportUserFragment::class, ReportUserFragment.Param(userId), this, Navigation.Animation.VERTICAL)
    }

    fun reportGroup(groupId : String) {
        Navigation.switchFragmentInActivity(activity, ReportGroupFragment::class, ReportGroupFragment.Param(groupId), this,
            Navigation.Animation.VERTICAL)
    }

    fun reportGroupMember(groupId: String, userId : String) {
        // Needs the group id as well as the user id, since both go into the fragment's param.
        Navigation.switchFragmentInActivity(activity, ReportGroupMemberFragment::class,
            ReportGroupMemberFragment.Param(groupId, userId), this)
    }

    /**
     * Finishing and cancelling lead to the same pop, so navigation after a submitted report is the
     * same as after an abandoned one.
     */
    override fun reportItemFragmentDidFinish(reportItemFragment : ReportItemFragment, ) {
        Navigation.pop(activity)
    }

    override fun reportItemFragmentDidCancel(reportItemFragment: ReportItemFragment) {
        Navigation.pop(activity)
    }

    override fun reportUserFragmentDidFinish(reportUserFragment : ReportUserFragment) {
        Navigation.pop(activity)
    }

    override fun reportUserFragmentDidCancel(reportUserFragment: ReportUserFragment) {
        Navigation.pop(activity)
    }

    override fun reportGroupFragmentDidFinish(reportGroupFragment: ReportGroupFragment) {
        Navigation.pop(activity)
    }

    override fun reportGroupFragmentDidCancel(reportGroupFragment: ReportGroupFragment) {
        Navigation.pop(activity)
    }

    override fun reportGroupMemberFragmentDidFinish(reportGroupMemberFragment: ReportGroupMemberFragment) {
        Navigation.pop(activity)
    }

    override fun reportGroupMemberFragmentDidCancel(reportGroupMemberFragment: ReportGroupMemberFragment) {
        Navigation.pop(activity)
    }

    override fun describeContents() = 0
    override fun writeToParcel(parcel: Parcel, flags: Int) = parcel.writeInt(1)
}
