/*
 * Adapts the shared payments-account creation screen to the buy-now flow. After the base setup it
 * replaces the header title and description texts, and on completion it hands itself to the host
 * through Navigable instead of navigating on its own.
 */
package co.teltarex.co.fragment.payments.payment

import android.view.View
import android.widget.TextView
import co.teltarex.co.R
import co.teltarex.co.extension.stringFromResId
import co.teltarex.co.fragment.base.INavigable
import co.teltarex.co.fragment.payments.CreatePaymentsAccountFragment

class BuyNowCreatePaymentsAccount : CreatePaymentsAccountFragment<BuyNowCreatePaymentsAccount.Navigable, Unit>() {

    interface Navigable: INavigable {
        fun buyNowCreatePaymentsAccountDidFinish(fragment: BuyNowCreatePaymentsAccount)
    }

    override fun setupUI() {
        super.setupUI()
        val vHeader = requireView().findViewById<View>(R.id.vHeader)
        vHeader.findViewById<TextView>(R.id.tvHeader).text = R.string.buy_now_payment_create_account_header.stringFromResId()
        vHeader.findViewById<TextView>(R.id.tvDescription).text = R.string.buy_now_payment_create_account_description.stringFromResId()
    }

    /**
     * Called by the base fragment when the account is made. The host decides the next step.
     */
    override fun didFinish() {
        navigable.buyNowCreatePaymentsAccountDidFinish(this)
    }

}
