/*
 * Reuses the CreatePaymentsAccountFragment account-creation flow with wallet-specific header and
 * description texts. When the inherited flow calls didFinish, this fragment reports to navigable.
 */
package co.teltarex.co.fragment.userProfile.wallet

import android.view.View
import android.widget.TextView

import co.teltarex.co.R
import co.teltarex.co.extension.stringFromResId
import co.teltarex.co.fragment.base.INavigable
import co.teltarex.co.fragment.payments.CreatePaymentsAccountFragment

class WalletCreatePaymentAccountFragment : CreatePaymentsAccountFragment<WalletCreatePaymentAccountFragment.Navigable, Unit>() {
    interface Navigable : INavigable {
        fun walletCreatePaymentAccountFragmentDidFinish(walletCreatePaymentAccountFragment: WalletCreatePaymentAccountFragment)
    }

    override fun setupUI() {
        super.setupUI()

        // The lookup goes through vHeader, so only that header's tvHeader and tvDescription are
        // changed, not other views with the same ids.
        view!!.findViewById<View>(R.id.vHeader).findViewById<TextView>(R.id.tvHeader).text = R.string.wallet_create_account_header.stringFromResId()
        view!!.findViewById<View>(R.id.vHeader).findViewById<TextView>(R.id.tvDescription).text = R.string.wallet_create_account_description.stringFromResId()
    }

    override fun didFinish() {
        navigable.walletCreatePaymentAccountFragmentDidFinish(this)
    }
}
