/*
 * Runs a buy-now purchase as a chain of steps: an optional payments-account setup, then delivery
 * choice, payment choice, checkout and a success screen. The controller is the Navigable listener
 * for every step, and each step's finish callback starts the next one, carrying the chosen
 * delivery address and the computed total forward. When the flow starts, it records the back-stack
 * tag of the fragment on screen, and both cancelling and finishing pop back to that fragment. The
 * companion Parceler writes and restores that tag and the address along with the item and offer.
 */
package co.teltarex.co.flowController.payments

import android.os.Parcel
import android.os.Parcelable
import co.teltarex.co.Analytics
import co.teltarex.co.BuyNowEvent
import co.teltarex.co.R
import co.teltarex.co.extension.getCurrent
import co.teltarex.co.extension.popToFragment
import co.teltarex.co.extension.stringFromResId
import co.teltarex.co.flowController.IFlowController
import co.teltarex.co.flowController.ItemDetailFlowController
import co.teltarex.co.flowController.MessagesFlowController
import co.teltarex.co.flowController.UserDetailFlowController
import co.teltarex.co.fragment.base.BaseFragment
import co.teltarex.co.fragment.payments.BuyNowSuccessFragment
import co.teltarex.co.fragment.payments.payment.BuyNowCreatePaymentsAccount
import co.teltarex.co.manager.Manager
import co.teltarex.co.manager.interfaces.IUserManager
import co.teltarex.co.model.Address
import co.teltarex.co.model.Item
import co.teltarex.co.model.NamedFun
import co.teltarex.co.model.Offer
import co.teltarex.co.model.Payment
import co.teltarex.co.utils.Navigation
import co.teltarex.co.utils.PaymentUtils
import co.teltarex.co.view.dialogs.Dialogs
import kotlinx.parcelize.Parceler
import kotlinx.android.parcel.Parcelize

@Parcelize
class BuyNowFlowController(private val item: Item, private val offer: Offer?) : IFlowController,
    BuyNowCreatePaymentsAccount.Navigable,
    ChooseDeliveryFlowController.Navigable,
    ChoosePaymentFlowController.Navigable,
    CheckoutFlowController.Navigable,
    BuyNowSuccessFragment.Navigable,
    Parcelable {

    constructor(item: Item) : this(item, null)
    /**
     * For an offer purchase, the item comes from the offer, and the offer's cash amount replaces
     * the item price in totalPrice.
     */
    constructor(offer: Offer) : this(offer.item, offer)

    /**
     * Stays null until the delivery step reports an address, and while it is null totalPrice
     * leaves out postage.
     */
    private var deliveryAddress: Address? = null
    /**
     * Cleared after popping back, so a later cancel or finish finds no tag and does nothing.
     */
    private var previousCurrentFragmentBackStackTag: String? = null

    private fun getCurrentFragment(): BaseFragment<*, *> = Navigation.getCurrent(activity)
    private fun getUserManager() = Manager.get(IUserManager::class.java)

    private val totalPrice: Double
        get() {
            // Example: offer cash 20.0, an address set and postage 3.5 give 23.5. With no address
            // and no offer, a null item price gives 0.0.
            val deliveryCost = if (deliveryAddress != null) item.deliveryMethodPostageCost else null
            val price = if (offer != null) offer.cash else item.price
            return (price ?: 0.0) + (deliveryCost ?: 0.0)
        }

    fun start() {
        // When payments are disabled, it returns without logging, saving a tag or navigating.
        if (!getUserManager().paymentsEnabled) {
            return
        }
        Analytics.log(BuyNowEvent(item.id))
        // The tag has to be read before any navigation here changes the current fragment.
        previousCurrentFragmentBackStackTag = getCurrentFragment().backStackTag

        // The account check is skipped unless the item offers online payment and does not accept
        // cash. For example, online true with cash false takes the else branch.
        if (!item.paymentMethodOnline || item.paymentMethodCash) {
            ChooseDeliveryFlowController(
                item,
                Progress.Delivery.stepConfig,
                this
            ).start()
        } else {
            // The check runs asynchronously, and its callback receives whether the user already
            // has a payments account.
            PaymentUtils.hasPaymentAccountAsync(
                getCurrentFragment()
            ) {
                if (it) {
                    ChooseDeliveryFlowController(
                        item,
                        Progress.Delivery.stepConfig,
                        this
                    ).start()
                } else {
                    // With no account, the account-creation screen is shown, and its finish
                    // callback below continues on to delivery.
                    Navigation.switchFragmentInActivity(
                        activity,
                        BuyNowCreatePaymentsAccount::class,
                        this,
                        Navigation.Animation.VERTICAL
                    )
                }
            }
        }
    }

    override fun buyNowCreatePaymentsAccountDidFinish(
        buyNowCreatePaymentsAccount: BuyNowCreatePaymentsAccount
    ) {
        // The account screen is popped first so it does not stay under the delivery steps.
        Navigation.pop(activity)
        ChooseDeliveryFlowController(
            item,
            Progress.Delivery.stepConfig,
            this
        ).start()
    }

    override fun chooseDeliveryFlowControllerDidFinish(
        chooseDeliveryFlowController: ChooseDeliveryFlowController,
        address: Address?
    ) {
        // The address must be stored before totalPrice is read in the next call, or postage would
        // be missing from the total.
        deliveryAddress = address
        ChoosePaymentFlowController(
            item,
            Progress.Payment.stepConfig,
            deliveryAddress,
            totalPrice,
            this
        ).start()
    }

    override fun chooseDeliveryFlowControllerDidCancel(
        chooseDeliveryFlowController: ChooseDeliveryFlowController
    ) = cancel()

    override fun choosePaymentFlowControllerDidFinish(
        choosePaymentFlowController: ChoosePaymentFlowController,
        payment: Payment
    ) {
        // Checkout receives the offer together with the address stored from the delivery step.
        CheckoutFlowController(item, offer, this).start(deliveryAddress, payment)
    }

    override fun choosePaymentFlowControllerDidCancel(
        choosePaymentFlowController: ChoosePaymentFlowController
    ) = cancel()

    override fun checkoutFlowControllerDidFinish(
        checkoutFlowController: CheckoutFlowController,
        deliveryAddress: Address?
    ) {
        // The success screen shows the address reported by checkout, not the stored field.
        Navigation.switchFragmentInActivity(
            activity,
            BuyNowSuccessFragment::class,
            BuyNowSuccessFragment.Param(item, deliveryAddress),
            this,
            Navigation.Animation.VERTICAL
        )
    }

    override fun checkoutFlowControllerDidCancel(
        checkoutFlowController: CheckoutFlowController
    ) = cancel()

    override fun buyNowSuccessFragmentDidFinish(buyNowSuccessFragment: BuyNowSuccessFragment) {
        // If the flow already popped back or never saved a tag, this returns without navigating.
        val backStackTag = previousCurrentFragmentBackStackTag ?: return
        Navigation.popToFragment(backStackTag, activity)
        previousCurrentFragmentBackStackTag = null
    }

    override fun buyNowSuccessFragmentOnMessage(
        buyNowSuccessFragment: BuyNowSuccessFragment,
        userId: String
    ) {
        MessagesFlowController().startChat(userId)
    }

    override fun buyNowSuccessFragmentOnItem(
        buyNowSuccessFragment: BuyNowSuccessFragment,
        itemId: String
    ) {
        ItemDetailFlowController(itemId).start()
    }

    override fun buyNowSuccessFragmentOnUser(
        buyNowSuccessFragment: BuyNowSuccessFragment,
        userId: String
    ) {
        UserDetailFlowController(userId).start()
    }

    private fun cancel() {
        // With no saved tag, no confirmation dialog is shown.
        val backStackTag = previousCurrentFragmentBackStackTag ?: return
        Dialogs.show(
            activity,
            R.string.buy_now_cancel_alert_header.stringFromResId(),
            R.string.buy_now_cancel_alert_description.stringFromResId(),
            NamedFun(R.string.cancel.stringFromResId()) {},
            NamedFun(R.string.buy_now_cancel_alert_confirm.stringFromResId()) {
                // Only the confirm button leaves the flow; the cancel button just closes the
                // dialog.
                Navigation.popToFragment(backStackTag, activity)
                previousCurrentFragmentBackStackTag = null
            }
        )
    }

    /**
     * Each step's stepConfig is (position, step count). Delivery gives (1, 3) and Payment gives
     * (2, 3).
     */
    enum class Progress {
        Delivery,
        Payment,
        Summary;

        private val step: Int
            get() = ordinal + 1

        private val maxStep: Int
            get() = values().last().step

        val stepConfig: Pair<Int, Int>
            get() = Pair(step, maxStep)
    }

    // Parcels the flow state as well, so an ongoing purchase survives recreation.
    companion object : Parceler<BuyNowFlowController> {
        /**
         * The field order here must match the read order in create.
         */
        override fun BuyNowFlowController.write(parcel: Parcel, flags: Int) {
            parcel.writeParcelable(item, flags)
            parcel.writeParcelable(offer, flags)
            parcel.writeString(previousCurrentFragmentBackStackTag)
            parcel.writeParcelable(deliveryAddress, flags)
        }

        override fun create(parcel: Parcel): BuyNowFlowController {
            val item = parcel.readParcelable<Item>(Item::class.java.classLoader)
            val offer = parcel.readParcelable<Offer>(Offer::class.java.classLoader)
            val backStackTag = parcel.readString()
            val address = parcel.readParcelable<Address>(Address::class.java.classLoader)
            // When an offer was written, the controller is rebuilt from it and the separately
            // written item is not used. With neither an offer nor an item, item!! throws.
            val flowController = if (offer != null) {
                BuyNowFlowController(offer)
            } else {
                BuyNowFlowController(item!!)
            }
            // The constructors do not set these fields, so the restored tag and address are
            // assigned afterwards.
            flowController.previousCurrentFragmentBackStackTag = backStackTag
            flowController.deliveryAddress = address
            return flowController
        }
    }
}
