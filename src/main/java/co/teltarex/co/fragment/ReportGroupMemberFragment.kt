/*
 * Reports one member of a group. The options are every Report.User value, and the chosen one is
 * sent with both the group id and the user id to the group service. On a response, it finishes the
 * async state, shows a confirmation toast and tells the navigable host it is done. Cancelling only
 * notifies the host.
 */
package co.teltarex.co.fragment

import android.os.Parcelable
import co.teltarex.co.R
import co.teltarex.co.extension.stringFromResId
import co.teltarex.co.fragment.base.INavigable
import co.teltarex.co.model.Report
import co.teltarex.co.net.Service
import co.teltarex.co.net.abstract_.IGroupService
import kotlinx.android.parcel.Parcelize

class ReportGroupMemberFragment :
    ReportFragment<Report.User, ReportGroupMemberFragment.Navigable, ReportGroupMemberFragment.Param>() {
    //Properties
    override val title: String =
        stringFromResId(R.string.report_alert_user_header)
    override val description: String =
        stringFromResId(R.string.report_alert_user_description)
    override val options: Array<Report.User> = Report.User.values()
    /**
     * Fetched from Service when the fragment is constructed, like the group variant.
     */
    private val groupService: IGroupService = Service.get(IGroupService::class.java)

    //Report
    override fun report(option: Report.User) {
        startAsync {
            groupService.reportMember(
                param!!.groupId,
                param!!.userId,
                option,
                response = safeResponse {
                    // Clears the async state first, then confirms to the user and hands control
                    // back to the host.
                    finishAsync()
                    toast(stringFromResId(R.string.reported))
                    navigable.reportGroupMemberFragmentDidFinish(fragment = this@ReportGroupMemberFragment)
                }
            )
        }
    }

    override fun cancel() {
        navigable.reportGroupMemberFragmentDidCancel(fragment = this)
    }

    //Navigable
    interface Navigable : INavigable {
        /**
         * Implemented by the host to close or replace this screen after a cancel or a finished
         * report.
         */
        fun reportGroupMemberFragmentDidCancel(fragment: ReportGroupMemberFragment)
        fun reportGroupMemberFragmentDidFinish(fragment: ReportGroupMemberFragment)
    }

    //Param
    @Suppress("deprecation")
    @Parcelize
    data class Param(val groupId: String, val userId: String) : Parcelable
}
