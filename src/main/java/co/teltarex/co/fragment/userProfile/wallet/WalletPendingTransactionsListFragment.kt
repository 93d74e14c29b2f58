/*
 * Loads pending transactions page by page from the payment service and shows them as transaction
 * rows, with an empty-state message when there are none. Each page's response carries a total
 * alongside the page data. The total goes to onCountUpdated, which the parent screen sets, and
 * only the data goes on to the base list.
 */
package co.teltarex.co.fragment.userProfile.wallet

import androidx.recyclerview.widget.RecyclerView
import co.teltarex.co.R
import co.teltarex.co.adapter.base.BaseRecyclerAdapter
import co.teltarex.co.adapter.base.ModelAdapterViews
import co.teltarex.co.extension.setDivider
import co.teltarex.co.extension.stringFromResId
import co.teltarex.co.fragment.base.BaseListFragment
import co.teltarex.co.model.Response
import co.teltarex.co.model.Transaction
import co.teltarex.co.model.interfaces.IHasId
import co.teltarex.co.net.Service
import co.teltarex.co.net.abstract_.IPaymentService
import co.teltarex.co.view.ActionBarParams

class WalletPendingTransactionsListFragment:BaseListFragment<IHasId, ModelAdapterViews.TransactionRow, ModelAdapterViews.TransactionRow.Navigable, Unit>() {

  /**
   * Null means no listener, and the reported count is dropped.
   */
  var onCountUpdated: ((Int) -> Unit)? = null

  override val actionBarParams = ActionBarParams(centerImage = ActionBarParams.Image(R.drawable.ic_logo_full))

  override val viewClass get() = ModelAdapterViews.TransactionRow::class

  /**
   * Items must be Transactions, or the cast throws.
   */
  override fun setRowData(holder: BaseRecyclerAdapter.BaseViewHolder<out ModelAdapterViews.TransactionRow>, model: IHasId, position: Int) {
    setRowData(holder, model as Transaction, position)
  }

  private val paymentService: IPaymentService = Service[IPaymentService::class.java]

  override val emptyDataViewConfiguration: EmptyDataViewConfiguration = EmptyDataViewConfiguration(
    headerText = stringFromResId(R.string.wallet_pending_transactions_empty_header),
    descriptionText = stringFromResId(R.string.wallet_pending_transactions_empty_description)
  )

  override fun setupUI() {
    super.setupUI()
    val recyclerView = view!!.findViewById<RecyclerView>(R.id.recyclerView)
    recyclerView.setDivider(R.drawable.divider_list)
  }

  fun setRowData(viewHolder: BaseRecyclerAdapter.BaseViewHolder<out ModelAdapterViews.TransactionRow>, model: Transaction, position: Int) {
    viewHolder.views.set(model, navigable as ModelAdapterViews.TransactionRow.Navigable)
  }

  override fun getRemoteData(skip: Int, limit: Int, response: Response<List<IHasId>>) {
    // Report the total count before passing the page data on
    paymentService.getPendingTransactions(skip, limit, Response({
      // The total counts all pending transactions, not this page: with skip 0, limit 20 and 45
      // pending, 45 is reported while 20 rows arrive, and it is sent again on each page load.
      onCountUpdated?.invoke(it.total)
      response.onResponse(it.data)
    }, response.onError))
  }
}
