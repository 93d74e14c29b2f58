/*
 * Shows a wallet screen with five pager tabs whose order depends on whether the user's payments
 * account is fully set up. On first view setup it fetches the payments account and the bank
 * accounts together behind a loading overlay, stores the result in accountSetupComplete, then
 * builds the pages and selects the requested tab. The flag is kept in the saved instance state, so
 * a recreated fragment builds its pages without fetching again. createPage and Tab.getIndex must
 * agree on both page orders.
 */
package co.teltarex.co.fragment.userProfile.wallet

import android.os.Bundle
import android.os.Handler
import android.os.Parcelable
import co.teltarex.co.R
import co.teltarex.co.extension.stringFromResId
import co.teltarex.co.fragment.base.BaseViewPagerFragment
import co.teltarex.co.fragment.base.INavigable
import co.teltarex.co.fragment.base.IPage
import co.teltarex.co.model.NamedFun
import co.teltarex.co.model.PaymentsAccount
import co.teltarex.co.net.Service
import co.teltarex.co.net.abstract_.IPaymentService
import co.teltarex.co.utils.Navigation
import co.teltarex.co.view.ActionBarParams
import co.teltarex.co.view.PaperclipViewPager
import co.teltarex.co.view.dialogs.Dialogs
import kotlinx.android.parcel.Parcelize
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch

class WalletFragment : BaseViewPagerFragment<WalletFragment.Navigable, WalletFragment.Param>() {
    @Parcelize
    data class Param(
            val tab: Tab? = null
    ): Parcelable

    interface Navigable: INavigable,
            WalletBalanceFragment.Navigable,
            WalletPaymentHistoryFragment.Navigable,
            WalletAddressesFragment.Navigable,
            WalletPaymentCardsFragment.Navigable,
            WalletSetupFragment.Navigable {
        fun walletFragmentOnHelp(fragment: WalletFragment)
        fun walletFragmentOnInviteFriends(fragment: WalletFragment)
    }

    enum class Tab {
        Balance,
        History,
        Addresses,
        Cards,
        Setup;

        /**
         * Maps a tab to its pager position for the current order. Without a set-up account,
         * Balance gives 0, Setup gives 1, and the others shift by one: History (ordinal 1) gives 2
         * and Cards (ordinal 3) gives 4.
         */
        fun getIndex(hasPaymentAccount: Boolean): Int {
             return when {
                 hasPaymentAccount -> ordinal
                 this == Balance -> 0
                 this == Setup -> 1
                 else -> ordinal + 1
             }
        }
    }

    /**
     * Each createPage order has exactly five branches, so this count must change together with
     * both of them.
     */
    override val pageCount = 5
    override val tabType = TabType.SMALL
    override val tabAlignment = TabAlignment.LEFT
    /**
     * setup() calls createPages and setPages itself, and only after accountSetupComplete is known.
     */
    override val createPagesManually = true
    override val setPagesManually = true
    override val actionBarParams = ActionBarParams(
            centerText = ActionBarParams.Text(stringFromResId(R.string.wallet_title)),
            rightButton = ActionBarParams.Image.createMenu { showMenu() }
    )

    private val paymentService: IPaymentService = Service.get(IPaymentService::class.java)

    /**
     * Coroutines launched in uiScope are children of this job, so onDestroyView can cancel them
     * with cancelChildren while uiScope stays usable for a recreated view.
     */
    private val job = Job()
    private val uiScope = CoroutineScope(Dispatchers.Main + job)
    /**
     * Null means the check has not finished yet. True or false selects the page order.
     */
    private var accountSetupComplete: Boolean? = null

    override fun onSaveInstanceState(outState: Bundle) {
        // The value is written only once it is known, and onCreate reads it only if the key is
        // present. A check that has not finished therefore stays null and runs again.
        accountSetupComplete?.let {
            outState.putBoolean("accountSetupComplete", it)
        }
        super.onSaveInstanceState(outState)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        accountSetupComplete = savedInstanceState?.takeIf { it.containsKey("accountSetupComplete") }?.getBoolean("accountSetupComplete")
   }

    override fun onDestroyView() {
        // Running account requests are dropped with the view, and their loading overlay with them;
        // accountSetupComplete stays null so the check runs again when the view is recreated.
        job.cancelChildren()
        // Once the flag is set, the fetch has already hidden its own overlay.
        if (accountSetupComplete == null) hideOverlayLoading()
        super.onDestroyView()
    }

    override fun setupUI() {
        super.setupUI()

        if(accountSetupComplete != null) {
            setup()
        }
        else {
            uiScope.launch {
                showOverlayLoading()

                // Both requests start before either is awaited, so they run at the same time.
                val paymentsAccountDeferred = async { awaitCallbackSafe { paymentService.getPaymentsAccount(it) } }
                val bankAccountsDeferred = async { awaitCallbackSafe { paymentService.getBankAccounts(it) } }

                val paymentsAccount = paymentsAccountDeferred.await()
                // Only the first bank account is used. A null or empty list leaves this null.
                val bankAccount = bankAccountsDeferred.await()?.firstOrNull()

                // Both a verified identity proof and at least one bank account are required. If
                // the payments account is missing, the result is false.
                accountSetupComplete =  paymentsAccount?.identityProofStatus == PaymentsAccount.IdentityProofStatus.Verified && bankAccount != null

                setup()
                hideOverlayLoading()
            }
        }
   }

    private fun setup() {
        createPages()
        setPages()
        // The tab from param is applied only after the pages exist.
        param?.tab?.let { setTab(it) }
    }

    override fun createPage(position: Int): IPage {
        // Both null and false fall through to the second order, with Setup at position 1.
        return if(accountSetupComplete == true) {
            when (position) {
                0 -> Navigation.createBaseFragment(WalletBalanceFragment::class, navigable)
                1 -> Navigation.createBaseFragment(WalletPaymentHistoryFragment::class, navigable)
                2 -> Navigation.createBaseFragment(WalletAddressesFragment::class, navigable)
                3 -> Navigation.createBaseFragment(WalletPaymentCardsFragment::class, navigable)
                else -> Navigation.createBaseFragment(WalletSetupFragment::class, navigable)
            }
        } else {
            when (position) {
                0 -> Navigation.createBaseFragment(WalletBalanceFragment::class, navigable)
                1 -> Navigation.createBaseFragment(WalletSetupFragment::class, navigable)
                2 -> Navigation.createBaseFragment(WalletPaymentHistoryFragment::class, navigable)
                3 -> Navigation.createBaseFragment(WalletAddressesFragment::class, navigable)
                else -> Navigation.createBaseFragment(WalletPaymentCardsFragment::class, navigable)
            }
        }
    }

    fun setTab(tab: Tab) {
        // Deferred to a later pass of the main loop
        Handler().post {
            val hasPaymentAccount = accountSetupComplete
            // While the check is still running, the request is dropped. setup() later reapplies
            // only the tab from param, not a tab chosen from the menu.
            if(hasPaymentAccount != null) {
                view!!.findViewById<PaperclipViewPager>(R.id.viewPager).currentItem = tab.getIndex(hasPaymentAccount)
            }
        }
    }

    private fun showMenu() {
        val list = ArrayList<NamedFun>()
        list.add(NamedFun(stringFromResId(R.string.wallet_menu_help)) { navigable.walletFragmentOnHelp(this) })
        list.add(NamedFun(stringFromResId(R.string.wallet_menu_invite)) { navigable.walletFragmentOnInviteFriends(this) })
        // This item goes through setTab, so the Setup tab is found at its position in the current
        // page order.
        list.add(NamedFun(stringFromResId(R.string.wallet_menu_setup)) { setTab(Tab.Setup) })

        Dialogs.showListMenu(requireContext(), list)
    }
}
