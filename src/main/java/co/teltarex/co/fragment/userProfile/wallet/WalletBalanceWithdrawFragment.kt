/*
 * Lets the user withdraw money from a wallet balance passed in as the Balance param. The screen
 * shows the account number and available amount, prefills the input with the full available
 * amount, and enables confirm only for a valid amount. Tapping confirm calls the payment service's
 * withdraw inside startAsync. Its callback calls finishAsync and then shows a success dialog whose
 * OK button hands control back to navigable.
 */
package co.teltarex.co.fragment.userProfile.wallet

import android.util.TypedValue
import android.view.View

import co.teltarex.co.R
import co.teltarex.co.extension.setEnabledAnimated
import co.teltarex.co.extension.stringFromResId
import co.teltarex.co.extension.visibleOrGone
import co.teltarex.co.fragment.base.BaseFragment
import co.teltarex.co.fragment.base.INavigable
import co.teltarex.co.model.Balance
import co.teltarex.co.model.NamedFun
import co.teltarex.co.net.Service
import co.teltarex.co.net.abstract_.IPaymentService
import co.teltarex.co.utils.TextUtils
import co.teltarex.co.view.ActionBarParams
import co.teltarex.co.view.dialogs.Dialogs
import kotlinx.android.synthetic.main.fragment_wallet_balance_withdraw.*

class WalletBalanceWithdrawFragment : BaseFragment<WalletBalanceWithdrawFragment.Navigable, Balance>() {
    interface Navigable : INavigable {
        fun walletBalanceWithdrawFragmentDidFinish(walletBalanceWithdrawFragment: WalletBalanceWithdrawFragment)
    }

    override val actionBarParams = ActionBarParams(
        leftButton = ActionBarParams.Image.createClose(),
        rightButton = null)

    internal val paymentService: IPaymentService = Service.get(IPaymentService::class.java)

    // Returns null for empty or non-numeric text. For example "12.5" gives 12.5, while "" or
    // "12,5" gives null.
    internal fun getToWithdraw(): Double? {
        return vPrice.etInput.text.toString().toDoubleOrNull()
    }

    override fun setupUI() {
        super.setupUI()

        tvHeader.text = R.string.wallet_balance_withdraw_header.stringFromResId()
        tvHeader.textAlignment = View.TEXT_ALIGNMENT_TEXT_START
        tvHeader.setTextSize(TypedValue.COMPLEX_UNIT_SP, 36f)

        tvDescription.text = R.string.wallet_balance_withdraw_description.stringFromResId(param?.accountNumber ?: "")
        tvDescription.textAlignment = View.TEXT_ALIGNMENT_TEXT_START

        vDivider.visibleOrGone(false)

        tvAvailable.text = TextUtils.spannablePrice(param?.available ?: 0.0, supportFree = false)
        vPrice.setOnTextChanged {
            // A null amount disables the button. With available 50.0, typing 50 enables it, while
            // 0 or 50.01 disables it.
            btnNext.setEnabledAnimated(getToWithdraw()?.let {
                it <= (param!!.available) && it > 0
            } ?: false)
        }

        // The amount is written without the currency symbol, so the field holds the number rather
        // than a formatted price.
        vPrice.etInput.setText(TextUtils.spannablePrice(param?.available ?: 0.0, supportFree = false, showCurrencySymbol = false))

        btnNext.text = R.string.wallet_balance_withdraw_confirm.stringFromResId()
        btnNext.setOnClickListener {
            // If the input does not parse, the tap does nothing and no request is sent.
            getToWithdraw()?.let {
                startAsync {
                    paymentService.withdraw(it, safeResponse {
                        finishAsync()
                        onSuccess()
                    })
                }
            }
        }
    }

    // The fragment does not finish on its own; navigable is told only after the user taps OK in
    // the dialog.
    internal fun onSuccess() {
        Dialogs.show(activity, R.string.wallet_balance_withdraw_success_header.stringFromResId(), R.string.wallet_balance_withdraw_success_description.stringFromResId(),
            NamedFun(R.string.okay.stringFromResId()) {
                navigable.walletBalanceWithdrawFragmentDidFinish(this)
            })
    }

    override val layoutResourceId: Int
        get() = R.layout.fragment_wallet_balance_withdraw
}
