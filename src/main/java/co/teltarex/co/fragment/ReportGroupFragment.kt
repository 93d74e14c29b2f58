/*
 * Reports a group. The options are every Report.Group value, and the chosen one is sent with the
 * group id to the group service. On a response, the async state is finished, a confirmation toast
 * is shown and the navigable host is told the report is done. Cancelling only notifies the host.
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

class ReportGroupFragment :
    ReportFragment<Report.Group, ReportGroupFragment.Navigable, ReportGroupFragment.Param>() {
    //Properties
    override val title: String =
        stringFromResId(R.string.report_alert_group_header)
    override val description: String =
        stringFromResId(R.string.report_alert_group_description)
    override val options: Array<Report.Group> = Report.Group.values()
    /**
     * Looked up from Service once, when the fragment is constructed.
     */
    private val groupService: IGroupService = Service.get(IGroupService::class.java)

    //Report
    override fun report(option: Report.Group) {
        startAsync {
            groupService.reportGroup(
                param!!.groupId,
                option,
                response = safeResponse {
                    // Ends the async state started above before the toast and the navigation
                    // callback.
                    finishAsync()
                    toast(stringFromResId(R.string.reported))
                    navigable.reportGroupFragmentDidFinish(fragment = this@ReportGroupFragment)
                }
            )
        }
    }

    override fun cancel() {
        navigable.reportGroupFragmentDidCancel(fragment = this)
    }

    //Navigable
    interface Navigable : INavigable {
        /**
         * Host callbacks; the fragment calls exactly one of them, depending on whether the user
         * cancels or a report completes.
         */
        fun reportGroupFragmentDidCancel(fragment: ReportGroupFragment)
        fun reportGroupFragmentDidFinish(fragment: ReportGroupFragment)
    }

    //Param
    @Suppress("deprecation")
    @Parcelize
    data class Param(val groupId: String) : Parcelable
}
