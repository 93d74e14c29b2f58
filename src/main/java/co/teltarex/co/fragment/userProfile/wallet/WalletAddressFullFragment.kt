/*
 * Reuses the buy-now full-address screen for the wallet, changing only the btnNext label to the
 * edit-confirmation text after the base confirm setup runs.
 */
package co.teltarex.co.fragment.userProfile.wallet

import android.widget.Button

import co.teltarex.co.R
import co.teltarex.co.extension.stringFromResId
import co.teltarex.co.fragment.payments.delivery.BuyNowAddressFullFragment

class WalletAddressFullFragment : BuyNowAddressFullFragment() {

    override fun setupConfirm() {
        super.setupConfirm()
        view!!.findViewById<Button>(R.id.btnNext).text =
            R.string.buy_now_delivery_address_full_confirm_edit.stringFromResId()

    }

}
