/*
 * Lets the user report an item by offering the item-report title, description and every
 * Report.Item value as options. The chosen option is sent for the item id in Param, and the
 * Navigable is told when the report succeeds or is cancelled.
 */
package co.teltarex.co.fragment

import android.os.Parcelable
import co.teltarex.co.R
import co.teltarex.co.extension.stringFromResId
import co.teltarex.co.fragment.base.INavigable
import co.teltarex.co.model.Report
import co.teltarex.co.net.Service
import co.teltarex.co.net.abstract_.IItemService
import kotlinx.android.parcel.Parcelize

class ReportItemFragment: ReportFragment<Report.Item, ReportItemFragment.Navigable, ReportItemFragment.Param>() {
  interface Navigable : INavigable {
    fun reportItemFragmentDidFinish(reportItemFragment: ReportItemFragment)
    fun reportItemFragmentDidCancel(reportItemFragment: ReportItemFragment)
  }

  @Parcelize
  data class Param(
    val itemId: String
  ) : Parcelable

  override val title = stringFromResId(R.string.report_alert_item_header)
  override val description = stringFromResId(R.string.report_alert_item_description)
  override val options = Report.Item.values()

  private val itemService = Service.get(IItemService::class.java)

  override fun report(option: Report.Item) {
    startAsync {
      // param must be set before a report is sent, or param!! throws. Finishing, the toast and the
      // Navigable callback happen only inside the response handler, so the host is notified after
      // the service responds.
      itemService.reportItem(param!!.itemId, option, safeResponse {
        finishAsync()
        toast(stringFromResId(R.string.reported))
        navigable.reportItemFragmentDidFinish(this@ReportItemFragment)
      })
    }
  }

  override fun cancel() {
    navigable.reportItemFragmentDidCancel(this)
  }
}
