/*
 * Lets the user report another user by offering the user-report title, description and every
 * Report.User value as options. The chosen option is sent for the user id in Param, and the
 * Navigable is told when the report succeeds or is cancelled.
 */
package co.teltarex.co.fragment

import android.os.Parcelable
import co.teltarex.co.R
import co.teltarex.co.extension.stringFromResId
import co.teltarex.co.fragment.base.INavigable
import co.teltarex.co.model.Report
import co.teltarex.co.net.Service
import co.teltarex.co.net.abstract_.IUserService
import kotlinx.android.parcel.Parcelize

class ReportUserFragment: ReportFragment<Report.User, ReportUserFragment.Navigable, ReportUserFragment.Param>() {
  interface Navigable : INavigable {
    fun reportUserFragmentDidFinish(reportUserFragment: ReportUserFragment)
    fun reportUserFragmentDidCancel(reportUserFragment: ReportUserFragment)
  }

  @Parcelize
  data class Param(
    val userId: String
  ) : Parcelable

  override val title = stringFromResId(R.string.report_alert_user_header)
  override val description = stringFromResId(R.string.report_alert_user_description)
  override val options = Report.User.values()

  private val userService = Service.get(IUserService::class.java)

  override fun report(option: Report.User) {
    startAsync {
      // param must be set before a report is sent, or param!! throws. Finishing, the toast and the
      // Navigable callback happen only inside the response handler, so the host is notified after
      // the service responds.
      userService.reportUser(param!!.userId, option, safeResponse {
        finishAsync()
        toast(stringFromResId(R.string.reported))
        navigable.reportUserFragmentDidFinish(this@ReportUserFragment)
      })
    }
  }

  override fun cancel() {
    navigable.reportUserFragmentDidCancel(this)
  }
}
