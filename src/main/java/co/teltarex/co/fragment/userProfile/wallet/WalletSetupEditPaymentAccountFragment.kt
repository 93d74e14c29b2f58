/*
 * Reuses the create-payments-account screen either to edit an existing payments account or to
 * create a new one, chosen by whether a PaymentsAccount was passed as the param. setupUI hides the
 * header, shrinks the button and pre-fills names and birth date from the account. loadData then
 * fetches nationality and residence lists and preselects the stored values. On submit,
 * createPaymentsAccount sends the details as an edit or a creation, and didFinish reports back
 * through the Navigable.
 */
package co.teltarex.co.fragment.userProfile.wallet

import android.view.Gravity
import android.widget.FrameLayout
import co.teltarex.co.R
import co.teltarex.co.extension.parseDate
import co.teltarex.co.extension.stringFromResId
import co.teltarex.co.extension.visibleOrGone
import co.teltarex.co.fragment.base.INavigable
import co.teltarex.co.fragment.payments.CreatePaymentsAccountFragment
import co.teltarex.co.model.PaymentsAccount
import co.teltarex.co.model.PersonalInfo
import co.teltarex.co.model.Response
import co.teltarex.co.view.ActionBarParams
import kotlinx.android.synthetic.main.fragment_create_payments_account.*

class WalletSetupEditPaymentAccountFragment: CreatePaymentsAccountFragment<WalletSetupEditPaymentAccountFragment.Navigable, PaymentsAccount?>() {
    override val actionBarParams: ActionBarParams = ActionBarParams(
                    centerText = ActionBarParams.Text(text = R.string.wallet_setup_personal_info_header.stringFromResId())
                )

    // Null means no account exists yet, which selects the create path on submit and leaves the
    // form blank.
    private val paymentAccount: PaymentsAccount?
        get() = param

    override fun setupUI() {
        super.setupUI()

        // hide header view
        vHeader.visibleOrGone(false)

        // button with wrap_content width, aligned right
        (button.layoutParams as FrameLayout.LayoutParams).apply {
            this.width = FrameLayout.LayoutParams.WRAP_CONTENT
            this.gravity = Gravity.RIGHT
        }

        // fill personal info
        vFullInfo.firstName = paymentAccount?.firstName ?: ""
        vFullInfo.lastName = paymentAccount?.lastName ?: ""
        // The date stays null when there is no account or no stored birth date.
        vFullInfo.date = paymentAccount?.birthDate?.parseDate()
    }

    override fun loadData() {
        // The stored nationality is passed as the value to preselect once the list arrives.
        loadNationalities(this, paymentAccount?.nationality) { country ->
            vFullInfo.nationality = country
        }

        loadCountriesOfResidence(this, paymentAccount?.countryOfResidence) { country ->
            vFullInfo.countryOfResidence = country
        }
    }

    override fun createPaymentsAccount(personalInfo: PersonalInfo, response: Response<PaymentsAccount>) {
        // With an existing account the details go out as an edit, otherwise as a new account; both
        // report through the same response.
        paymentAccount?.let {
            paymentService.editPaymentsAccount(personalInfo, response)
        } ?: run {
            paymentService.createPaymentsAccount(personalInfo, response)
        }
    }

    override fun didFinish() {
        navigable.walletSetupEditPaymentAccountDidFinish(this)
    }

    interface Navigable: INavigable {
        fun walletSetupEditPaymentAccountDidFinish(walletSetupEditPaymentAccountFragment: WalletSetupEditPaymentAccountFragment)
    }
}
