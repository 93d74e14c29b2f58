/*
 * Lets the user enter or change a bank account (holder address, sort code and account number) and
 * saves it through the payment service. The fragment's param is the existing account, or null when
 * none exists. setupUI first wires the inputs and then, if no country list is held, loads the
 * countries and fills the form from param. A shared validity check enables the confirm button as
 * fields change. Clicking it builds a BankAccount and calls edit when param exists, or create
 * otherwise, while the country list survives recreation through the saved instance state.
 */
package co.teltarex.co.fragment.userProfile.wallet

import android.os.Bundle
import android.widget.Button
import co.teltarex.co.R
import co.teltarex.co.extension.formatSortCode
import co.teltarex.co.extension.setEnabledAnimated
import co.teltarex.co.extension.setSortCode
import co.teltarex.co.extension.stringFromResId
import co.teltarex.co.fragment.base.BaseFragment
import co.teltarex.co.fragment.base.INavigable
import co.teltarex.co.fragment.payments.ILoadCountryOfResidence
import co.teltarex.co.model.BankAccount
import co.teltarex.co.model.Country
import co.teltarex.co.net.Service
import co.teltarex.co.net.abstract_.IPaymentService
import co.teltarex.co.view.ActionBarParams
import co.teltarex.co.view.dialogs.Dialogs
import co.teltarex.co.view.dialogs.showChooseCountryOfResidence
import kotlinx.android.synthetic.main.fragment_wallet_setup_edit_bank_account.view.*

class WalletSetupEditBankAccountFragment :
    BaseFragment<WalletSetupEditBankAccountFragment.Navigable, BankAccount?>(),
    ILoadCountryOfResidence {

    // Set by loadCountriesOfResidence or restored in onCreate, and null until then; while it is
    // null, updateBankAccountCountry shows no dialog.
    override var countriesOfResidence: List<Country>? = null

    override val actionBarParams =
        ActionBarParams(
            centerText = ActionBarParams.Text(stringFromResId(R.string.wallet_setup_bank_account_header))
        )

    private val paymentService = Service.get(IPaymentService::class.java)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Restores the list saved in onSaveInstanceState; with no saved state or no stored array
        // it stays null, so setupUI loads it again.
        countriesOfResidence = savedInstanceState?.getParcelableArray("countriesOfResidence")
            ?.map { it as Country }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // A null list stores a null array, which onCreate turns back into null.
        outState.putParcelableArray("countriesOfResidence", countriesOfResidence?.toTypedArray())
        super.onSaveInstanceState(outState)
    }

    override val layoutResourceId: Int get() = R.layout.fragment_wallet_setup_edit_bank_account

    override fun setupUI() {
        super.setupUI()
        setupBankAccount()
        // The fields are filled from param only inside this load callback, so they are filled only
        // on the runs where the list had to be loaded.
        if (countriesOfResidence.isNullOrEmpty()) {
            loadCountriesOfResidence(this, param?.countryCode) {
                view?.vFullBankAccount?.setAddress(
                    param,
                    it
                )
                view?.vSortCode?.etInput?.setText(param?.sortCode?.formatSortCode())
                view?.vAccountNumber?.etInput?.setText(param?.accountNumber)
            }
        }
    }

    private fun setupBankAccount() {
        // Enables the confirm button only when the address reports valid, the sort code has six
        // characters once dashes are removed, and the account number is not empty; it reruns on
        // every address validity change and on each text change wired below.
        val setBankAccountValidity = {
            val validAddress = view?.vFullBankAccount?.isAddressValid() == true
                    && isSortCodeValid()
                    && (view?.vAccountNumber?.etInput?.text?.isNotEmpty() == true)
            view?.vConfirm?.findViewById<Button>(R.id.btnNext)?.setEnabledAnimated(validAddress)
        }
        view?.vFullBankAccount?.onCountryClick = ::updateBankAccountCountry
        view?.vFullBankAccount?.onAddressValid = { setBankAccountValidity() }
        view?.vSortCode?.tvHeader?.text = stringFromResId(R.string.wallet_setup_bank_account_sort_code)
        view?.vAccountNumber?.tvHeader?.text = stringFromResId(R.string.wallet_setup_bank_account_accountNumber)
        view?.vSortCode?.etInput?.setSortCode()
        view?.vAccountNumber?.etInput?.setHint("00000000")
        // numeric input
        view?.vAccountNumber?.etInput?.inputType = 2
        view?.vSortCode?.setOnTextChanged { setBankAccountValidity() }
        view?.vAccountNumber?.setOnTextChanged { setBankAccountValidity() }
        view?.vConfirm?.findViewById<Button>(R.id.btnNext)?.text = stringFromResId(R.string.save)
        view?.vConfirm?.findViewById<Button>(R.id.btnNext)?.setOnClickListener {
            val address = view?.vFullBankAccount?.getAddress() ?: return@setOnClickListener
            // Dashes from the sort code formatting are stripped, so "12-34-56" is sent as
            // "123456".
            val sortCode = view?.vSortCode?.etInput?.text.toString().replace("-", "")
            val accountNumber = view?.vAccountNumber?.etInput?.text.toString()
            val bankAccount = BankAccount(
                param?.id ?: "",
                address.fullName,
                address.addressLine1,
                address.addressLine2,
                address.city,
                address.county,
                address.postCode,
                address.countryName,
                address.countryCode,
                sortCode,
                accountNumber
            )

            startAsync {
                // The lambda ends the async state, shows the saved toast and notifies the
                // navigable; the resulting response is handed to whichever service call runs
                // below.
                val response = safeResponse<Unit> {
                    finishAsync()
                    toast(stringFromResId(R.string.saved))
                    navigable.walletSetupEditBankAccountDidFinish(this)
                }

                // A non-null param means an existing account is being edited and its id is kept;
                // with no param a new account is created.
                if (param != null) {
                    paymentService.editBankAccount(bankAccount, response)
                } else {
                    paymentService.createBankAccount(bankAccount, response)
                }
            }
        }
    }

    private fun isSortCodeValid(): Boolean {
        // Counts characters, not digits: "12-34-56" gives length 6 and passes, while "12-34-5"
        // gives 5 and fails.
        return view?.vSortCode?.etInput?.text.toString().replace("-", "").length == 6
    }

    private fun updateBankAccountCountry(countryOfResidence: Country?) {
        // The dialog preselects the country currently in the address view and writes the chosen
        // one back into it.
        this.countriesOfResidence?.let { countriesOfResidence ->
            Dialogs.showChooseCountryOfResidence(
                requireContext(),
                countriesOfResidence,
                view?.vFullBankAccount?.countryOfResidence
            ) { view?.vFullBankAccount?.countryOfResidence = it }
        }
    }

    // Receives the call made from the save response lambda once saving completes.
    interface Navigable : INavigable {
        fun walletSetupEditBankAccountDidFinish(fragment: WalletSetupEditBankAccountFragment)
    }
}
