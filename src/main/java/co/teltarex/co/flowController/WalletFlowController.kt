/*
 * Routes navigation between the wallet screens. Each callback from a wallet fragment, transaction
 * row or sub-flow does one of three things: pushes a fragment into the activity, starts another
 * flow controller, or pops the back stack. Every screen or sub-flow opened here gets `this` as its
 * navigable, so its callbacks come back to this controller. Adding a card is chained: an
 * asynchronous account check comes first, and creating the account then leads straight into the
 * card flow. Parcelable support writes only a marker int, and restoring it builds a new, stateless
 * instance.
 */
package co.teltarex.co.flowController

import android.os.Parcel
import android.os.Parcelable

import co.teltarex.co.R
import co.teltarex.co.adapter.base.ModelAdapterViews
import co.teltarex.co.extension.stringFromResId
import co.teltarex.co.extension.getLast
import co.teltarex.co.flowController.payments.CreateCardFlowController
import co.teltarex.co.flowController.payments.EditAddressFlowController
import co.teltarex.co.fragment.item.SellerProtectionFragment
import co.teltarex.co.fragment.userProfile.InviteFriendsFragment
import co.teltarex.co.fragment.userProfile.editProfile.HelpFragment
import co.teltarex.co.fragment.userProfile.wallet.WalletActivateAccountFragment
import co.teltarex.co.fragment.userProfile.wallet.WalletAddressesFragment
import co.teltarex.co.fragment.userProfile.wallet.WalletBalanceFragment
import co.teltarex.co.fragment.userProfile.wallet.WalletBalanceWithdrawFragment
import co.teltarex.co.fragment.userProfile.wallet.WalletCreatePaymentAccountFragment
import co.teltarex.co.fragment.userProfile.wallet.WalletFragment
import co.teltarex.co.fragment.userProfile.wallet.WalletIdVerificationFragment
import co.teltarex.co.fragment.userProfile.wallet.WalletPaymentCardsFragment
import co.teltarex.co.fragment.userProfile.wallet.WalletPaymentHistoryFragment
import co.teltarex.co.fragment.userProfile.wallet.WalletPendingTransactionsFragment
import co.teltarex.co.fragment.userProfile.wallet.WalletSetupEditBankAccountFragment
import co.teltarex.co.fragment.userProfile.wallet.WalletSetupEditPaymentAccountFragment
import co.teltarex.co.fragment.userProfile.wallet.WalletSetupFragment
import co.teltarex.co.model.Address
import co.teltarex.co.model.Balance
import co.teltarex.co.model.BankAccount
import co.teltarex.co.model.PaymentCard
import co.teltarex.co.model.PaymentsAccount
import co.teltarex.co.model.SelectedCredit
import co.teltarex.co.utils.Navigation
import co.teltarex.co.utils.PaymentUtils
import co.teltarex.co.view.dialogs.Dialogs
import co.teltarex.co.view.dialogs.showWalletCredit

/**
 * Implements the Navigable callbacks of every wallet screen and sub-flow this controller opens, so
 * one instance handles the whole wallet navigation graph.
 */
class WalletFlowController(): IFlowController,
    WalletFragment.Navigable,
    WalletBalanceWithdrawFragment.Navigable,
    WalletActivateAccountFragment.Navigable,
    SellerProtectionFragment.Navigable,
    WalletCreatePaymentAccountFragment.Navigable,
    WalletSetupEditPaymentAccountFragment.Navigable,
    WalletSetupEditBankAccountFragment.Navigable,
    WalletIdVerificationFragment.Navigable,
    GetImagesFlowController.Navigable,
    CreateCardFlowController.Navigable,
    WalletPendingTransactionsFragment.Navigable
{

    // Zero means the parcel carries no file descriptors or other special objects.
    override fun describeContents(): Int {
        return 0
    }

    // `createFromParcel` rebuilds only when the int it reads is nonzero, so writing 1 always
    // produces a fresh controller on restore.
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Presence marker; the controller has no state of its own
        parcel.writeInt(1)
    }

    // The optional tab is wrapped in `WalletFragment.Param`; passing null leaves the tab choice to
    // `WalletFragment`.
    fun start(tab: WalletFragment.Tab? = null) {
        Navigation.switchFragmentInActivity(
            activity, WalletFragment::class, WalletFragment.Param(tab), navigable = this
        )
    }

    override fun walletFragmentOnHelp(walletFragment: WalletFragment) {
        Navigation.switchFragmentInActivity(
            activity, HelpFragment::class, navigable = this
        )
    }

    override fun walletFragmentOnInviteFriends(walletFragment: WalletFragment) {
        Navigation.switchFragmentInActivity(
            activity, InviteFriendsFragment::class, navigable = this,
            animation = Navigation.Animation.VERTICAL
        )
    }

    // The balance the user chose to withdraw is passed on unchanged as the withdraw screen's
    // parameter.
    override fun walletBalanceFragmentOnWithdraw(walletBalanceFragment: WalletBalanceFragment, balance: Balance) {
        Navigation.switchFragmentInActivity(
            activity, WalletBalanceWithdrawFragment::class, balance, this,
            animation = Navigation.Animation.VERTICAL
        )
    }

    override fun walletBalanceFragmentOnActivateAccount(walletBalanceFragment: WalletBalanceFragment) {
        Navigation.switchFragmentInActivity(
            activity, WalletActivateAccountFragment::class, this,
            animation = Navigation.Animation.VERTICAL
        )
    }

    override fun walletBalanceFragmentOnPendingTransactions(walletBalanceFragment: WalletBalanceFragment) {
        Navigation.switchFragmentInActivity(
            activity, WalletPendingTransactionsFragment::class, navigable = this,
            animation = Navigation.Animation.VERTICAL)
    }

    // `addressesCount` is cast, not converted, so a `Number` that is not an `Int` (for example a
    // `Long`) throws `ClassCastException`. The new address flow is told to save the address.
    override fun walletAddressesFragmentOnAddAddress(walletAddressesFragment: WalletAddressesFragment, addressesCount: Number) {
        WalletCreateAddressFlowController(
            title = R.string.buy_now_delivery_enter_title.stringFromResId(),
            addressesCount = (addressesCount as Int), save = true
        ).start()
    }

    // Opens the same address flow in edit mode with the existing address, and saving is again
    // enabled.
    override fun walletAddressesFragmentOnEditAddress(walletAddressesFragment: WalletAddressesFragment, address: Address, addressesCount: Int) {
        EditAddressFlowController(
            title = R.string.buy_now_delivery_edit_title.stringFromResId(),
            address = address, addressesCount = addressesCount, save = true
        ).start()
    }

    // `hasPaymentCards` is passed through to the card flow so it knows whether the user already
    // has cards.
    override fun walletPaymentCardsFragmentAddCard(walletPaymentCardsFragment: WalletPaymentCardsFragment, hasPaymentCards: Boolean) {
        // The account check finishes later. The navigation inside the lambda runs only when its
        // result arrives, not before this method returns.
        PaymentUtils.hasPaymentAccountAsync(walletPaymentCardsFragment) { hasAccount ->
            if (hasAccount)
                // With an account, the card flow starts at once. Without one, the user first
                // creates an account, and `walletCreatePaymentAccountFragmentDidFinish` then
                // continues to `addCard`.
                addCard(hasPaymentCards)
            else
                Navigation.switchFragmentInActivity(
                    activity, WalletCreatePaymentAccountFragment::class, navigable = this,
                    animation = Navigation.Animation.VERTICAL
                )
        }
    }

    // The account may be null. It is forwarded as-is, so the edit screen receives null as its
    // parameter when no account exists yet.
    override fun walletSetupFragmentEditPaymentAccount(walletSetupFragment: WalletSetupFragment, paymentsAccount: PaymentsAccount?) {
        Navigation.switchFragmentInActivity(
            activity, WalletSetupEditPaymentAccountFragment::class, paymentsAccount, this
        )
    }

    // The bank account is forwarded the same way, including null when none is set up.
    override fun walletSetupFragmentEditBankAccount(walletSetupFragment: WalletSetupFragment, bankAccount: BankAccount?) {
        Navigation.switchFragmentInActivity(
            activity, WalletSetupEditBankAccountFragment::class, bankAccount, this
        )
    }

    override fun walletSetupFragmentVerifyId(walletSetupFragment: WalletSetupFragment) {
        Navigation.switchFragmentInActivity(
            activity, WalletIdVerificationFragment::class, navigable = this,
            animation = Navigation.Animation.VERTICAL
        )
    }

    override fun walletBalanceWithdrawFragmentDidFinish(walletBalanceWithdrawFragment: WalletBalanceWithdrawFragment) {
        Navigation.pop(activity)
    }

    // This is called when the activation screen finishes.
    override fun walletActivateAccountFragmentDidFinish(walletActivateAccountFragment: WalletActivateAccountFragment) {
        // The pop must come first, so the wallet screen underneath is visible again before its tab
        // is changed.
        Navigation.pop(activity)
        // The screen switches to the Setup tab after activation. The safe call skips the tab
        // change if no `WalletFragment` is on the stack.
        Navigation.getLast(WalletFragment::class, activity)?.setTab(WalletFragment.Tab.Setup)
    }

    // Opens the counterparty's profile in its own flow controller.
    override fun transactionRowOnUser(transactionRow: ModelAdapterViews.TransactionRow, userId: String) {
        UserDetailFlowController(userId).start()
    }

    // Opens the transaction's item in its own flow controller.
    override fun transactionRowOnItem(transactionRow: ModelAdapterViews.TransactionRow, itemId: String) {
        ItemDetailFlowController(itemId).start()
    }

    override fun transactionRowOnSellerProtection(transactionRow: ModelAdapterViews.TransactionRow) {
        Navigation.switchFragmentInActivity(
            activity, SellerProtectionFragment::class, navigable = this,
            animation = Navigation.Animation.VERTICAL
        )
    }

    // Only shows a dialog over the current screen, so no fragment is pushed and nothing needs
    // popping.
    override fun transactionRowOnWalletCreditInfo(transactionRow: ModelAdapterViews.TransactionRow) {
        Dialogs.showWalletCredit(activity)
    }

    override fun sellerProtectionFragmentDidFinish(sellerProtectionFragment: SellerProtectionFragment) {
        Navigation.pop(activity)
    }

    private fun addCard(hasPaymentCards: Boolean) {
        // This controller is the card flow's navigable, so `createCardFlowControllerDidFinish` is
        // called when the card flow ends.
        CreateCardFlowController(navigable = this).start(hasPaymentCards, false)
    }

    // This is the second half of the add-card chain started in
    // `walletPaymentCardsFragmentAddCard`.
    override fun walletCreatePaymentAccountFragmentDidFinish(walletCreatePaymentAccountFragment: WalletCreatePaymentAccountFragment) {
        // Removes the account-creation screen before the card flow starts, so finishing the card
        // flow does not return to it.
        Navigation.pop(activity)
        // Always passes false, whatever value the cards screen reported earlier.
        addCard(false)
    }

    override fun walletSetupEditPaymentAccountDidFinish(walletSetupEditPaymentAccountFragment: WalletSetupEditPaymentAccountFragment) {
        Navigation.pop(activity)
    }

    override fun walletSetupEditBankAccountDidFinish(walletSetupEditBankAccountFragment: WalletSetupEditBankAccountFragment) {
        Navigation.pop(activity)
    }

    override fun walletIdVerificationFragmentDidFinish(walletIdVerificationFragment: WalletIdVerificationFragment) {
        Navigation.pop(activity)
    }

    // The image count is cast like `addressesCount`, so a non-`Int` `Number` throws here too. This
    // controller receives the captured images through `getImagesFlowControllerDidFinish`.
    override fun walletIdVerificationFragmentGetImages(walletIdVerificationFragment: WalletIdVerificationFragment, imagesCount: Number) {
        GetImagesFlowController(
            count = (imagesCount as Int),
            header = R.string.wallet_setup_id_verification_camera_header.stringFromResId(),
            hint = R.string.wallet_setup_id_verification_camera_hint.stringFromResId(),
            confirmPhoto = R.string.get_images_photo_confirm.stringFromResId(),
            navigable = this
        ).start()
    }

    // The new card and the selected credit are ignored. Finishing only pops back to the screen
    // below.
    override fun createCardFlowControllerDidFinish(createCardFlowController: CreateCardFlowController, paymentCard: PaymentCard, selectedCredit: SelectedCredit?) {
        Navigation.pop(activity)
    }

    // The cache keys go to the most recent ID-verification screen, with nothing popped here. If
    // that screen is no longer on the stack, the keys are dropped silently.
    override fun getImagesFlowControllerDidFinish(getImagesFlowController: GetImagesFlowController, cacheKeys: List<String>) {
        Navigation.getLast(WalletIdVerificationFragment::class, activity)?.onGetImages(cacheKeys)
    }

    // Opens the same pending-transactions screen as the balance screen does, with the same
    // vertical animation.
    override fun walletPaymentHistoryFragmentOnPendingTransactions(walletPaymentHistoryFragment: WalletPaymentHistoryFragment) {
        Navigation.switchFragmentInActivity(
            activity, WalletPendingTransactionsFragment::class, navigable = this,
            animation = Navigation.Animation.VERTICAL)
    }

    // Continuing from pending transactions simply returns to whichever screen opened it.
    override fun walletPendingTransactionsFragmentDidContinue(walletPendingTransactionsFragment: WalletPendingTransactionsFragment) {
        Navigation.pop(activity)
    }

    // The companion is named `CREATOR` so that it satisfies the lookup Android's Parcelable
    // mechanism performs when restoring the controller.
    companion object CREATOR : Parcelable.Creator<WalletFlowController> {
        override fun createFromParcel(parcel: Parcel): WalletFlowController? {
            // A zero marker yields null instead of a controller. `writeToParcel` never writes
            // zero.
            return if(parcel.readInt() != 0) {
                WalletFlowController()
            } else {
                null
            }
        }

        /**
         * Returns a typed array of nulls of the requested size, which the Parcelable framework
         * fills in when restoring arrays.
         */
        override fun newArray(size: Int): Array<WalletFlowController?> {
            return arrayOfNulls(size)
        }
    }
}
