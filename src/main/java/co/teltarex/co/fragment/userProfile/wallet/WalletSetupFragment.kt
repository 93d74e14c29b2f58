/*
 * Shows a wallet setup page with three sections: personal info, identity verification and bank
 * account, all filled from the payment service. Each time the page is selected, loadData fetches
 * the payments account and bank accounts concurrently, and fetches the nationality and residence
 * lists only while they are still unset. It then passes the results through setPersonalAccount,
 * which also drives the verification section, and setBankAccount. The last results are cached in
 * fields, so setupUI can refill a rebuilt view after the first load, and tap handlers can pass the
 * cached values to the Navigable host. The coroutines run in a scope whose Job is cancelled in
 * onDestroy.
 */
package co.teltarex.co.fragment.userProfile.wallet

import android.widget.Button
import android.widget.FrameLayout

import co.teltarex.co.R
import co.teltarex.co.extension.colorFromAttrId
import co.teltarex.co.extension.dimensionInPxFromResId
import co.teltarex.co.extension.formatSortCode
import co.teltarex.co.extension.formattedDateFull
import co.teltarex.co.extension.parseDate
import co.teltarex.co.extension.stringFromResId
import co.teltarex.co.extension.style
import co.teltarex.co.extension.visibleOrGone
import co.teltarex.co.fragment.base.BaseFragment
import co.teltarex.co.fragment.base.INavigable
import co.teltarex.co.fragment.base.IPage
import co.teltarex.co.fragment.base.PageParams
import co.teltarex.co.fragment.payments.ILoadCountryOfResidence
import co.teltarex.co.fragment.payments.ILoadNationality
import co.teltarex.co.model.BankAccount
import co.teltarex.co.model.Country
import co.teltarex.co.model.PaymentsAccount
import co.teltarex.co.net.Service
import co.teltarex.co.net.abstract_.IPaymentService
import co.teltarex.co.utils.TextUtils
import co.teltarex.co.view.Widget
import co.teltarex.co.view.wallet.WalletAccountSectionView

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

class WalletSetupFragment : BaseFragment<WalletSetupFragment.Navigable, Unit>(), IPage, ILoadNationality, ILoadCountryOfResidence {
    /**
     * Last loaded bank account, which is the first entry of the service list. It is null until a
     * load finishes or when the list is empty, and in that case the bank section shows its empty
     * state.
     */
    private var bankAccount: BankAccount? = null
    /**
     * Last loaded payments account. setBankAccount, uploadProof and editPaymentAccount read it, so
     * it must be set before the bank section is rendered.
     */
    private var personalAccount: PaymentsAccount? = null
    override var nationalities: List<Country>? = null
    override var countriesOfResidence: List<Country>? = null
    /**
     * The parent Job of every coroutine started in uiScope. Cancelling it in onDestroy stops loads
     * that are still pending.
     */
    private val job = Job()
    private val uiScope = CoroutineScope(Dispatchers.Main + job)

    override val pageParams = PageParams(
        this,
        R.string.wallet_setup_header.stringFromResId(),
        ""
    )


    /////////////////////
    // MARK - EMPTIES
    /////////////////////
    private fun getEmptyStatePersonalAccount() = WalletAccountSectionView.EmptyState(
        R.string.wallet_setup_personal_info_empty_header.stringFromResId(),
        R.string.wallet_setup_personal_info_empty_description.stringFromResId(),
        R.string.wallet_setup_personal_info_empty_button.stringFromResId(),
        true,
        ::editPaymentAccount
    )

    /**
     * Used when an account exists but no identity proof has been sent yet. The button runs
     * uploadProof.
     */
    private fun getEmptyStateIdVerificationEnabled() = WalletAccountSectionView.EmptyState(
        R.string.wallet_setup_id_verification_empty_header.stringFromResId(),
        R.string.wallet_setup_id_verification_empty_description.stringFromResId(),
        R.string.wallet_setup_id_verification_empty_button.stringFromResId(),
        true,
        ::uploadProof
    )

    /**
     * Builds a fresh instance from the enabled state and overrides its texts, so no shared state
     * object is mutated. It is shown when there is no payments account, and the button is disabled
     * because uploadProof would do nothing in that case.
     */
    private fun getEmptyStateIdVerificationDisabled(): WalletAccountSectionView.EmptyState {
        val emptyState = getEmptyStateIdVerificationEnabled()
        emptyState.headerText = R.string.wallet_setup_id_verification_disabled_empty_header.stringFromResId()
        emptyState.descriptionText = R.string.wallet_setup_id_verification_disabled_empty_description.stringFromResId()
        emptyState.buttonEnabled = false
        return emptyState
    }

    private fun getEmptyStateBankAccountEnabled() = WalletAccountSectionView.EmptyState(
        R.string.wallet_setup_bank_account_empty_header.stringFromResId(),
        R.string.wallet_setup_bank_account_empty_description.stringFromResId(),
        R.string.wallet_setup_bank_account_empty_button.stringFromResId(),
        true,
        ::editBankAccount
    )

    /**
     * Same texts as the enabled state, but the button is disabled. setBankAccount picks this one
     * while no personal account is known.
     */
    private fun getEmptyStateBankAccountDisabled(): WalletAccountSectionView.EmptyState {
        val emptyState = getEmptyStateBankAccountEnabled()
        emptyState.buttonEnabled = false
        return emptyState
    }

    /////////////////////
    // MARK - LOGIC
    /////////////////////
    override fun setupUI() {
        // setupBankAccount runs before setupPersonalAccount here. This is harmless because the
        // bank empty state reads the cached personalAccount field, which a previous load has
        // already set.
        super.setupUI()
        setupBankAccount()
        setupPersonalAccount()
    }

    override fun onDestroy() {
        // Cancelling before super.onDestroy prevents a pending load from calling into the fragment
        // after it is destroyed.
        job.cancel()
        super.onDestroy()
    }

    override fun onThisAsPageSelected() {
        super.onThisAsPageSelected()
        loadData()
    }


    /**
     * True until the first load completes. It controls the overlay spinner and stops setupUI from
     * rendering sections with data that has not loaded yet.
     */
    private var initialLoading = true
    private fun loadData() {
        uiScope.launch {

            if (initialLoading) {
                // The overlay is shown only on the first load. Later page selections refresh the
                // sections silently.
                showOverlayLoading()
            }

            // Every request is started with async before any await, so the four service calls
            // overlap instead of running one after another.
            val personalAccountResult = async { awaitCallbackSafe { paymentService.getPaymentsAccount(it) } }
            val bankAccountResult = async { awaitCallbackSafe { paymentService.getBankAccounts(it) } }
            // The country lists are cached across page selections. They are requested again only
            // while the field is still null.
            val nationalitiesResult = if (nationalities == null) {
                async { awaitCallbackSafe<List<Country>> { paymentService.getNationalities(it) } }
            } else null
            val countriesOfResidenceResult = if (countriesOfResidence == null) {
                async { awaitCallbackSafe<List<Country>> { paymentService.getCountriesOfResidence(it) } }
            } else null

            // The country lists are awaited and stored before setPersonalAccount runs, because
            // that method maps the account's nationality and residence shortcodes to names using
            // these lists.
            if (nationalitiesResult != null) {
                nationalities = nationalitiesResult.await()
            }
            if (countriesOfResidenceResult != null) {
                countriesOfResidence = countriesOfResidenceResult.await()
            }
            val loadedPersonalAccount = personalAccountResult.await()
            // Only the first bank account is used. A null result and an empty list both give null,
            // which leads to the empty state.
            val loadedBankAccount = bankAccountResult.await()?.firstOrNull()
            if (view == null) {
                // The view is gone: the results are kept so setupUI fills a rebuilt view from them.
                personalAccount = loadedPersonalAccount
                bankAccount = loadedBankAccount
            } else {
                // The personal account must be set first. setBankAccount reads
                // this.personalAccount to choose between the enabled and disabled empty states.
                setPersonalAccount(loadedPersonalAccount)
                setBankAccount(loadedBankAccount)
            }

            // hideOverlayLoading pairs with the showOverlayLoading call at the start. Clearing the
            // flag afterwards lets setupUI render from the cached fields from now on.
            if (initialLoading) {
                hideOverlayLoading()
                initialLoading = false
            }
        }
        (view!!.findViewById<WalletAccountSectionView>(R.id.vSectionIdVerification)
            .findViewById<FrameLayout>(R.id.vEmpty)
            .findViewById<Button>(R.id.button))
            .style(Widget.Paperclip.Button::secondary)
    }

    private fun setupPersonalAccount() {
        view!!.findViewById<WalletAccountSectionView>(R.id.vSectionPersonalInfo).setHeader(R.string.wallet_setup_personal_info_header.stringFromResId())
        view!!.findViewById<WalletAccountSectionView>(R.id.vSectionPersonalInfo).setOnEditTap(::editPaymentAccount)
        // Before the first load finishes, the cached account is still null. Rendering now would
        // show an empty state that the load then replaces.
        if (!initialLoading) {
            setPersonalAccount(personalAccount)
        }
    }

    private fun setupBankAccount() {
        view!!.findViewById<WalletAccountSectionView>(R.id.vSectionBankAccount).setHeader(R.string.wallet_setup_bank_account_header.stringFromResId())
        view!!.findViewById<WalletAccountSectionView>(R.id.vSectionBankAccount).setOnEditTap(::editBankAccount)
        if (!initialLoading) {
            setBankAccount(bankAccount)
        }
    }

    internal fun setPersonalAccount(personalAccount: PaymentsAccount?) {
        this.personalAccount = personalAccount
        view!!.findViewById<WalletAccountSectionView>(R.id.vSectionPersonalInfo).visibleOrGone(true) // section is always visible

        if (personalAccount != null) {
            // For example, an account with a nationality shortcode that is missing from the loaded
            // list gets an empty nationality line, but the text still has four lines: name, birth
            // date, nationality and country of residence.
            val name = "${personalAccount.firstName} ${personalAccount.lastName}"
            val birthDate = personalAccount.birthDate.parseDate().formattedDateFull()
            val nationality = nationalities?.firstOrNull { country -> country.shortcode == personalAccount.nationality }?.name ?: ""
            val countryOfResidence = countriesOfResidence?.firstOrNull { country -> country.shortcode == personalAccount.countryOfResidence }?.name ?: ""
            var info = name
            info += "\n$birthDate"
            info += "\n$nationality"
            info += "\n$countryOfResidence"
            view!!.findViewById<WalletAccountSectionView>(R.id.vSectionPersonalInfo).setInfo(info)
        } else {
            view!!.findViewById<WalletAccountSectionView>(R.id.vSectionPersonalInfo).setEmpty(getEmptyStatePersonalAccount())
        }

        // The verification section depends on the same account, so it is refreshed every time the
        // personal account changes.
        setIdVerification(personalAccount)
    }

    private fun setIdVerification(personalAccount: PaymentsAccount?) {
        view!!.findViewById<WalletAccountSectionView>(R.id.vSectionIdVerification).visibleOrGone(true)
        view!!.findViewById<WalletAccountSectionView>(R.id.vSectionIdVerification).setHeader(R.string.wallet_setup_id_verification_header.stringFromResId())
        if (personalAccount != null) {
            // Status None means no proof has been sent yet, so the upload prompt is shown. Every
            // other status shows the description, a status button and any refusal reason.
            if (personalAccount.identityProofStatus == PaymentsAccount.IdentityProofStatus.None) {
                view!!.findViewById<WalletAccountSectionView>(R.id.vSectionIdVerification).setEmpty(getEmptyStateIdVerificationEnabled())
            } else {
                view!!.findViewById<WalletAccountSectionView>(R.id.vSectionIdVerification).setInfo("") {
                    val spannable = TextUtils.spannable(
                        R.string.wallet_setup_id_verification_description.stringFromResId(),
                        R.attr.textColorSecondary.colorFromAttrId(),
                        R.font.sofia_pro_light,
                        R.dimen.text_size_small.dimensionInPxFromResId()
                    )
                    it.text = spannable
                }
                view!!.findViewById<WalletAccountSectionView>(R.id.vSectionIdVerification).setEditButton {
                    setIdVerificationButton(it, personalAccount)
                }
                // Passes the refusal reason together with uploadProof as the retry action. What is
                // shown for a missing reason depends on WalletAccountSectionView.
                view!!.findViewById<WalletAccountSectionView>(R.id.vSectionIdVerification).setError(
                    personalAccount.identityProofRefusedReason,
                    ::uploadProof)
            }
        } else {
            view!!.findViewById<WalletAccountSectionView>(R.id.vSectionIdVerification).setEmpty(getEmptyStateIdVerificationDisabled())
        }
    }

    internal fun setBankAccount(bankAccount: BankAccount?) {
        this.bankAccount = bankAccount
        view!!.findViewById<WalletAccountSectionView>(R.id.vSectionBankAccount).visibleOrGone(true) // section is always visible

        if (bankAccount != null) {
            val info = "${bankAccount.fullAddress}\n${bankAccount.sortCode.formatSortCode()}\n${bankAccount.accountNumber}"
            view!!.findViewById<WalletAccountSectionView>(R.id.vSectionBankAccount).setInfo(info)
        } else {
            // Without a personal account, the add-bank-account button is disabled. This makes the
            // personal info step come first.
            val emptyState = if(this.personalAccount == null) {
                getEmptyStateBankAccountDisabled()
            } else {
                getEmptyStateBankAccountEnabled()
            }
            view!!.findViewById<WalletAccountSectionView>(R.id.vSectionBankAccount).setEmpty(emptyState)
        }
    }

    private fun editPaymentAccount() {
        // Passes the cached account, which is null when none has been loaded. The host decides
        // what to do with that.
        navigable.walletSetupFragmentEditPaymentAccount(this, personalAccount)
    }

    private fun editBankAccount() {
        navigable.walletSetupFragmentEditBankAccount(this, bankAccount)
    }

    internal fun uploadProof() {
        // Does nothing when no payments account is loaded. This matches the disabled button in the
        // empty state without an account.
        if (personalAccount != null) {
            navigable.walletSetupFragmentVerifyId(this)
        }
    }

    /**
     * Sets the style, text, enabled flag and click action of the verification status button from
     * the account's proof status.
     */
    internal fun setIdVerificationButton(btnVerification : Button, paymentsAccount: PaymentsAccount?) {

        fun uploadState() {
            btnVerification.style(Widget.Paperclip.Button::secondary)
            btnVerification.text = R.string.wallet_setup_id_verification_upload.stringFromResId()
            // A null account leaves the upload button disabled, so uploadProof cannot be reached
            // through it.
            btnVerification.isEnabled = paymentsAccount != null
            btnVerification.setOnClickListener { uploadProof() }
        }
        fun pendingState() {
            btnVerification.style(Widget.Paperclip.Button::secondary)
            btnVerification.text = R.string.wallet_setup_id_verification_pending.stringFromResId()
            // No click listener is set here, so whatever listener the button already had stays
            // attached.
            btnVerification.isEnabled = false
        }
        fun verifiedState() {
            btnVerification.style(Widget.Paperclip.Button::positive)
            btnVerification.text = R.string.wallet_setup_id_verification_verified.stringFromResId()
            btnVerification.isEnabled = true
            // Verified and declined buttons stay enabled for their style, but taps are replaced
            // with a no-op listener.
            btnVerification.setOnClickListener {  }
        }
        fun declinedState() {
            btnVerification.style(Widget.Paperclip.Button::negative)
            btnVerification.text = R.string.wallet_setup_id_verification_declined.stringFromResId()
            btnVerification.isEnabled = true
            btnVerification.setOnClickListener {  }
        }

        if(paymentsAccount == null) {
            uploadState()
        } else when(paymentsAccount.identityProofStatus) {
            PaymentsAccount.IdentityProofStatus.Pending -> pendingState()
            PaymentsAccount.IdentityProofStatus.Verified -> verifiedState()
            PaymentsAccount.IdentityProofStatus.Refused -> declinedState()
            // Any other status hits the else branch and leaves the button unchanged.
            PaymentsAccount.IdentityProofStatus.None -> uploadState()
            else -> {}
        }
    }

    /////////////////////
    // MARK - SERVICE
    /////////////////////
    private val paymentService: IPaymentService = Service.get(IPaymentService::class.java)

    /////////////////////
    // MARK - NAV
    /////////////////////
    interface Navigable: INavigable {
        // Implemented by the host. Each callback receives this fragment plus the value cached in
        // the matching field, which may be null.
        fun walletSetupFragmentEditPaymentAccount(fragment: WalletSetupFragment, paymentsAccount: PaymentsAccount?)
        fun walletSetupFragmentEditBankAccount(fragment: WalletSetupFragment, bankAccount: BankAccount?)
        fun walletSetupFragmentVerifyId(fragment: WalletSetupFragment)
    }

    /**
     * The layout must contain the three WalletAccountSectionView ids that the methods above look
     * up with view!!.
     */
    override val layoutResourceId: Int get() = R.layout.fragment_wallet_setup
}
