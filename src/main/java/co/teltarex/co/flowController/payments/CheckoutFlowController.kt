/*
 * Drives the checkout step of a buy-now purchase. start shows BuyNowCheckoutFragment with the
 * item, the optional offer, the delivery address and the payment. Each edit action from that
 * fragment starts a child flow controller, and the child reports back here. When a child finishes,
 * its result is written into the param of the last BuyNowCheckoutFragment found in the activity,
 * and every child result, finished or cancelled, then pops back to that fragment. Cancel, finish
 * and a verified 3DS result are passed to the outer Navigable, and the item, the offer and that
 * navigable are what gets saved to a Parcel.
 */
package co.teltarex.co.flowController.payments

import android.os.Parcel
import android.os.Parcelable

import co.teltarex.co.extension.getLast
import co.teltarex.co.extension.popToFragment
import co.teltarex.co.flowController.IFlowController
import co.teltarex.co.fragment.base.INavigable
import co.teltarex.co.fragment.item.BuyerProtectionFragment
import co.teltarex.co.fragment.payments.BuyNow3DSFragment
import co.teltarex.co.fragment.payments.BuyNowCheckoutFragment
import co.teltarex.co.model.Address
import co.teltarex.co.model.Item
import co.teltarex.co.model.Offer
import co.teltarex.co.model.OnlinePayment
import co.teltarex.co.model.Payment
import co.teltarex.co.utils.Navigation
import kotlinx.parcelize.parcelableCreator

/**
 * Keeps no mutable checkout state of its own: the current address and payment live in the checkout
 * fragment's param, which the callbacks below read and change.
 */
class CheckoutFlowController(private val item: Item, private val offer: Offer?, private val navigable: CheckoutFlowController.Navigable) : IFlowController,
        BuyNowCheckoutFragment.Navigable, ChooseDeliveryFlowController.Navigable, ChoosePaymentFlowController.Navigable,
        EditDeliveryAddressFlowController.Navigable, EditOnlinePaymentFlowControllerNavigable, BuyNow3DSFragment.Navigable,
        BuyerProtectionFragment.Navigable {

    interface Navigable : INavigable {
        fun checkoutFlowControllerDidCancel(checkoutFlowController: CheckoutFlowController)
        fun checkoutFlowControllerDidFinish(checkoutFlowController: CheckoutFlowController, deliveryAddress: Address?)
    }

    /**
     * Opens the checkout with the Summary step config; deliveryAddress may be null and is passed
     * on unchanged.
     */
    fun start(deliveryAddress: Address?, payment: Payment) {
        Navigation.switchFragmentInActivity(activity, BuyNowCheckoutFragment::class, BuyNowCheckoutFragment.Param(progress = BuyNowFlowController.Progress.Summary.stepConfig, item = item, offer = offer, deliveryAddress = deliveryAddress, payment = payment), this, Navigation.Animation.VERTICAL)
    }

    override fun buyNowCheckoutFragmentEditDeliveryMethod(buyNowCheckoutFragment: BuyNowCheckoutFragment) {
        // Takes the item from the fragment's param, not the constructor field; the !! throws if
        // the fragment has no param.
        val item = buyNowCheckoutFragment.param!!.item
        ChooseDeliveryFlowController(item = item, progress = BuyNowFlowController.Progress.Delivery.stepConfig, navigable = this).start()
    }

    override fun buyNowCheckoutFragmentEditDeliveryAddress(buyNowCheckoutFragment: BuyNowCheckoutFragment, addressId: String) {
        EditDeliveryAddressFlowController(addressId, this).start()
    }

    override fun buyNowCheckoutFragmentEditPaymentMethod(buyNowCheckoutFragment: BuyNowCheckoutFragment) {
        // Passes the fragment's current deliveryAddress, which may be null, and its
        // itemAndDeliveryPrice, so the payment step is priced with the delivery choice shown on
        // screen.
        ChoosePaymentFlowController(item = item, progress = BuyNowFlowController.Progress.Payment.stepConfig, deliveryAddress = buyNowCheckoutFragment.param?.deliveryAddress, totalPrice = buyNowCheckoutFragment.itemAndDeliveryPrice, navigable = this).start()
    }

    override fun buyNowCheckoutFragmentEditPayment(buyNowCheckoutFragment: BuyNowCheckoutFragment, payment: OnlinePayment) {
        // Edits an existing online payment using the same address and total that the checkout
        // screen holds right now.
        EditOnlinePaymentFlowController(onlinePayment = payment, deliveryAddress = buyNowCheckoutFragment.param?.deliveryAddress, totalPrice = buyNowCheckoutFragment.itemAndDeliveryPrice, navigable = this).start()
    }

    override fun buyNowCheckoutFragmentOnBuyingProtection(buyNowCheckoutFragment: BuyNowCheckoutFragment) {
        Navigation.switchFragmentInActivity(activity, BuyerProtectionFragment::class, this, Navigation.Animation.VERTICAL)
    }

    override fun buyNowCheckoutFragmentOnVerify(buyNowCheckoutFragment: BuyNowCheckoutFragment, url: String) {
        Navigation.switchFragmentInActivity(activity, BuyNow3DSFragment::class, BuyNow3DSFragment.Param(url), this, Navigation.Animation.VERTICAL)
    }

    override fun buyNowCheckoutFragmentDidCancel(buyNowCheckoutFragment: BuyNowCheckoutFragment) {
        navigable.checkoutFlowControllerDidCancel(this)
    }

    override fun buyNowCheckoutFragmentDidFinish(buyNowCheckoutFragment: BuyNowCheckoutFragment, deliveryAddress: Address?) {
        navigable.checkoutFlowControllerDidFinish(this, deliveryAddress)
    }

    /**
     * Writes the chosen address, which may be null, into the checkout fragment's param before
     * popping, so the fragment shows it on return; if no checkout fragment is found, the ?. chain
     * skips the write and the pop still runs.
     */
    override fun chooseDeliveryFlowControllerDidFinish(chooseDeliveryFlowController: ChooseDeliveryFlowController, address: Address?) {
        (Navigation.getLast(BuyNowCheckoutFragment::class, activity) as BuyNowCheckoutFragment?)?.param?.deliveryAddress = address
        popToCheckout()
    }

    override fun chooseDeliveryFlowControllerDidCancel(chooseDeliveryFlowController: ChooseDeliveryFlowController) {
        popToCheckout()
    }

    /**
     * Replaces the checkout's payment with the one picked in the payment flow, then returns to
     * checkout.
     */
    override fun choosePaymentFlowControllerDidFinish(choosePaymentFlowController: ChoosePaymentFlowController, payment: Payment) {
        (Navigation.getLast(BuyNowCheckoutFragment::class, activity) as BuyNowCheckoutFragment?)?.param?.payment = payment
        popToCheckout()
    }

    override fun choosePaymentFlowControllerDidCancel(choosePaymentFlowController: ChoosePaymentFlowController) {
        popToCheckout()
    }

    override fun editDeliveryAddressFlowControllerDidFinish(editDeliveryAddressFlowController: EditDeliveryAddressFlowController, address: Address) {
        (Navigation.getLast(BuyNowCheckoutFragment::class, activity) as BuyNowCheckoutFragment?)?.param?.deliveryAddress = address
        popToCheckout()
    }

    override fun editDeliveryAddressFlowControllerDidCancel(editDeliveryAddressFlowController: EditDeliveryAddressFlowController) {
        popToCheckout()
    }

    /**
     * An OnlinePayment is stored in the same payment slot of the param as a plain Payment.
     */
    override fun editOnlinePaymentFlowControllerDidFinish(editOnlinePaymentFlowController: EditOnlinePaymentFlowController, onlinePayment: OnlinePayment) {
        (Navigation.getLast(BuyNowCheckoutFragment::class, activity) as BuyNowCheckoutFragment?)?.param?.payment = onlinePayment
        popToCheckout()
    }

    override fun editOnlinePaymentFlowControllerDidCancel(editOnlinePaymentFlowController: EditOnlinePaymentFlowController) {
        popToCheckout()
    }

    /**
     * Shared by all eight child callbacks above, so every child flow always ends back on the
     * checkout screen.
     */
    private fun popToCheckout() {
        Navigation.popToFragment(BuyNowCheckoutFragment::class, activity)
    }

    /**
     * When verified, the purchase finishes with the address from the last checkout fragment, or
     * null if none is found. When not verified, only the 3DS screen is popped, leaving the user on
     * checkout.
     */
    override fun buyNow3DSFragmentDidFinish(buyNow3DSFragment: BuyNow3DSFragment, verified: Boolean) {
        if (verified) {
            navigable.checkoutFlowControllerDidFinish(this, (Navigation.getLast(BuyNowCheckoutFragment::class, activity) as BuyNowCheckoutFragment?)?.param?.deliveryAddress)
        } else {
            Navigation.pop(activity)
        }
    }

    /**
     * Closing 3DS pops a single screen without reporting a result.
     */
    override fun buyNow3DSFragmentDidClose(buyNow3DSFragment: BuyNow3DSFragment) {
        Navigation.pop(activity)
    }

    /**
     * Pops the buyer protection screen opened from checkout.
     */
    override fun buyerProtectionFragmentDidFinish(buyerProtectionFragment: BuyerProtectionFragment) {
        Navigation.pop(activity)
    }

    override fun describeContents() = 0

    /**
     * Write order is item, offer presence flag, offer, navigable, and createFromParcel must read
     * in exactly this order. Only the navigable receives the caller's flags; item and offer get 0.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        item.writeToParcel(dest, 0)
        // Presence flag precedes the optional offer
        if (offer != null) {
            // With an offer, this writes 1 followed by the offer; with a null offer, only 0 is
            // written, and the reader maps 0 back to null.
            dest.writeInt(1)
            offer.writeToParcel(dest, 0)
        } else {
            dest.writeInt(0)
        }
        dest.writeParcelable(navigable, flags)
    }

    companion object CREATOR : Parcelable.Creator<CheckoutFlowController> {
        override fun createFromParcel(parcel: Parcel): CheckoutFlowController {
            // Reads the item, then the flag and the offer when the flag is non-zero, then the
            // navigable using this class's class loader; the cast fails if the stored object is
            // not a Navigable.
            return CheckoutFlowController(
                    parcelableCreator<Item>().createFromParcel(parcel),
                    if (parcel.readInt() != 0) parcelableCreator<Offer>().createFromParcel(parcel) else null,
                    parcel.readParcelable<Navigable>(CheckoutFlowController::class.java.classLoader) as Navigable
            )
        }

        override fun newArray(size: Int): Array<CheckoutFlowController?> {
            return arrayOfNulls(size)
        }

    }
}
