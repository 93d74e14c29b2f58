/*
 * Shows the wallet's paged transaction history and, above it, a header that appears only when the
 * balance reports pending transactions. Each page of rows comes from the payment service's
 * transaction list. On the first page the balance is also fetched, and its pending count is stored
 * before the header is attached, so the header binder reads a current value. Tapping the header's
 * link hands control to the host's Navigable, and its info icon opens a dialog.
 */
package co.teltarex.co.fragment.userProfile.wallet

import androidx.recyclerview.widget.RecyclerView
import co.teltarex.co.R
import co.teltarex.co.adapter.base.BaseRecyclerAdapter
import co.teltarex.co.adapter.base.ModelAdapterViews
import co.teltarex.co.extension.setDivider
import co.teltarex.co.extension.stringFromResId
import co.teltarex.co.fragment.base.BaseListFragment
import co.teltarex.co.fragment.base.INavigable
import co.teltarex.co.fragment.base.IPage
import co.teltarex.co.fragment.base.PageParams
import co.teltarex.co.model.Response
import co.teltarex.co.model.Transaction
import co.teltarex.co.model.interfaces.IHasId
import co.teltarex.co.net.Service
import co.teltarex.co.net.abstract_.IPaymentService
import co.teltarex.co.view.dialogs.Dialogs
import co.teltarex.co.view.dialogs.showPendingTransactions

class WalletPaymentHistoryFragment:BaseListFragment<IHasId, ModelAdapterViews.TransactionRow, INavigable, Unit>(), IPage {

  interface Navigable:INavigable, ModelAdapterViews.TransactionRow.Navigable{
    fun walletPaymentHistoryFragmentOnPendingTransactions(walletPaymentHistoryFragment: WalletPaymentHistoryFragment)
  }

  override val pageParams: PageParams = PageParams(this, stringFromResId(R.string.wallet_transactions_header), "")

  private val paymentService:IPaymentService = Service[IPaymentService::class.java]

  override val viewClass = ModelAdapterViews.TransactionRow::class

  /**
   * Every list item must be a Transaction, or the cast throws; the call then resolves to the
   * Transaction overload below.
   */
  override fun setRowData(holder: BaseRecyclerAdapter.BaseViewHolder<out ModelAdapterViews.TransactionRow>, model: IHasId, position: Int) {
    setRowData(holder, model as Transaction, position)
  }

  override val emptyDataViewConfiguration = EmptyDataViewConfiguration("","")

  override fun setupUI() {
    super.setupUI()
    // The non-null assertion means this may only run while the fragment's view exists.
    val recyclerView = view!!.findViewById<RecyclerView>(R.id.recyclerView)
    recyclerView.setDivider(R.drawable.divider_list)
  }

  fun setRowData(viewHolder: BaseRecyclerAdapter.BaseViewHolder<out ModelAdapterViews.TransactionRow>, model: Transaction, position: Int) {
    viewHolder.views.set(model, navigable as ModelAdapterViews.TransactionRow.Navigable)
  }

  override fun getRemoteData(skip: Int, limit: Int, response: Response<List<IHasId>>) {
    paymentService.getTransactions(skip, limit, response)

    // Only the first page (skip 0, as on load or refresh) refetches the balance, so loading later
    // pages leaves the header as it is.
    if (skip == 0){
      // The header is shown only while there are pending transactions
      paymentService.getBalance(safeResponse {
        pendingTransactions = it.pendingTransactions
        // Posting runs the update on the UI thread after the count is stored; if the view is
        // already gone, nothing is posted.
        view?.post { updateHeader( if (pendingTransactions > 0) mHeader else null) }
      })
    }
  }

  var pendingTransactions = 0
  /**
   * Built once and reused: updateHeader gets it when the count is above zero, e.g. 2 pending, and
   * null when it is 0.
   */
  private var mHeader: BaseRecyclerAdapter.BaseSupportView<ModelAdapterViews>? = BaseRecyclerAdapter.BaseSupportView.createHeader(ModelAdapterViews.TransactionHistoryHeader::class, true, ::setupHeader)

  private fun setupHeader(viewHolder: BaseRecyclerAdapter.BaseViewHolder<out ModelAdapterViews.TransactionHistoryHeader>){
    viewHolder.views.tvPending.text = stringFromResId(R.string.wallet_transactions_pending, pendingTransactions)
    viewHolder.views.tvView.text = stringFromResId(R.string.wallet_transactions_pending_view)
    // The host must implement this fragment's Navigable interface, or the cast throws on tap.
    viewHolder.views.tvView.setOnClickListener { (navigable as Navigable).walletPaymentHistoryFragmentOnPendingTransactions(this) }
    viewHolder.views.ivInfo.setOnClickListener { Dialogs.showPendingTransactions(requireContext()) }
  }
}
