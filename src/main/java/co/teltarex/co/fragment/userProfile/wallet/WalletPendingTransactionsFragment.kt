/*
 * Builds a confirm screen around a list of pending transactions. It supplies the title and a
 * bottom button that reports continuing to the host, creates the list as its content fragment, and
 * listens for the list's total count to rewrite its own header.
 */
package co.teltarex.co.fragment.userProfile.wallet

import android.widget.TextView
import co.teltarex.co.R
import co.teltarex.co.adapter.base.ModelAdapterViews
import co.teltarex.co.extension.stringFromResId
import co.teltarex.co.extension.stringQuantityFromResId
import co.teltarex.co.fragment.base.BasePickChoiceFragment
import co.teltarex.co.fragment.base.INavigable
import co.teltarex.co.model.NamedFun
import co.teltarex.co.utils.Navigation

class WalletPendingTransactionsFragment : BasePickChoiceFragment<WalletPendingTransactionsListFragment, WalletPendingTransactionsFragment.Navigable, Unit>() {

  interface Navigable : INavigable, ModelAdapterViews.TransactionRow.Navigable{
    fun walletPendingTransactionsFragmentDidContinue(walletPendingTransactionsFragment: WalletPendingTransactionsFragment)
  }

  override val title: String = stringFromResId(R.string.wallet_pending_transactions_header)
  override val description: String? = null
  override val listTitle: String? = null
  override val bottomButton: NamedFun = NamedFun(stringFromResId(R.string.wallet_pending_transactions_confirm)) { navigable.walletPendingTransactionsFragmentDidContinue(this) }

  override fun createContentFragment(): WalletPendingTransactionsListFragment = Navigation.createBaseFragment(WalletPendingTransactionsListFragment::class, navigable)

  override fun setupUI() {
    super.setupUI()
    // The listener is set after the base setup; if contentFragment is null at this point, no count
    // callback is set.
    contentFragment?.onCountUpdated = ::onCountUpdated
  }

  private fun onCountUpdated(count: Int){
    val tvHeader = view!!.findViewById<TextView>(R.id.tvHeader)
    // The count both picks the plural form and fills the format argument, so 1 and 5 give
    // different wordings, each showing its number.
    tvHeader.text = stringQuantityFromResId(R.plurals.wallet_pending_transactions_count_header, count, count)
  }
}
