/*
 * Runs the add-card payment step, either as a full screen in the activity or nested inside a
 * parent fragment's container, and reports the finished payment to its navigable. start and
 * startNested both open BuyNowPaymentCreateCardFragment with this controller as its callback. Only
 * startNested records the parent's back-stack tag, and that tag later decides where
 * billing-address results are delivered. Every result reaches
 * navigable.createPaymentFlowControllerDidFinish, either directly from the fragment or through the
 * Navigable default that wraps a card result. The companion Parceler writes the navigable and then
 * the tag, and reads them back in that same order.
 */
package co.teltarex.co.flowController.payments

import android.os.Parcel
import android.os.Parcelable

import co.teltarex.co.R
import co.teltarex.co.extension.getByTag
import co.teltarex.co.extension.getLastNested
import co.teltarex.co.extension.getPrevious
import co.teltarex.co.extension.popToFragment
import co.teltarex.co.extension.stringFromResId
import co.teltarex.co.fragment.base.BaseFragment
import co.teltarex.co.fragment.payments.payment.BuyNowChooseCreditsFragment
import co.teltarex.co.fragment.payments.payment.BuyNowPaymentCreateCardFragment
import co.teltarex.co.model.Address
import co.teltarex.co.model.OnlinePayment
import co.teltarex.co.model.OnlinePaymentWithCard
import co.teltarex.co.model.PaymentCard
import co.teltarex.co.model.SelectedCredit
import co.teltarex.co.utils.Navigation

import kotlinx.parcelize.Parceler
import kotlinx.android.parcel.Parcelize

@Parcelize
class CreatePaymentFlowController(override val navigable: Navigable) : CreateCardFlowController(navigable) {

    /**
     * Back-stack tag of the fragment hosting the nested flow, set only by startNested. While it is
     * null, address results go to the superclass handling.
     */
    private var nestedParentFragmentBackStackTag: String? = null

    interface Navigable : CreateCardFlowController.Navigable {
        /**
         * Single finish callback that implementers must provide; card results are funnelled here
         * as well.
         */
        fun createPaymentFlowControllerDidFinish(createPaymentFlowController: CreatePaymentFlowController, payment: OnlinePayment)

        override fun createCardFlowControllerDidFinish(
            createCardFlowController: CreateCardFlowController,
            paymentCard: PaymentCard,
            selectedCredit: SelectedCredit?
        ) {
            // Wraps the card and the optional credit in OnlinePaymentWithCard, so an implementer
            // handles one finish method. The cast throws ClassCastException if the reporting
            // controller is any other CreateCardFlowController subclass.
            createPaymentFlowControllerDidFinish(
                createCardFlowController as CreatePaymentFlowController,
                OnlinePaymentWithCard(paymentCard, selectedCredit)
            )
        }
    }

    fun start(
        hasPaymentCards: Boolean,
        deliveryAddress: Address?,
        totalPrice: Double,
        selectedCredit: SelectedCredit?
    ) {
        // Full-screen entry: passes the header string and the caller's selectedCredit, with null
        // in the fifth Param slot, where EditCreatedPaymentFlowController passes an existing
        // payment.
        Navigation.switchFragmentInActivity(
            activity,
            BuyNowPaymentCreateCardFragment::class,
            BuyNowPaymentCreateCardFragment.Param(
                R.string.buy_now_payment_add_card_header.stringFromResId(),
                deliveryAddress,
                hasPaymentCards,
                false,
                null,
                totalPrice,
                selectedCredit
            ),
            this,
            Navigation.Animation.HORIZONTAL
        )
    }

    fun startNested(
        rootFragment: BaseFragment<*, *>,
        containerId: Int,
        hasPaymentCards: Boolean,
        deliveryAddress: Address?,
        totalPrice: Double,
        selectedCredit: SelectedCredit?
    ) {
        // The tag is stored before the switch so that later address callbacks can find the host
        // fragment again; the header slot below is null for the nested screen.
        nestedParentFragmentBackStackTag = rootFragment.backStackTag
        Navigation.switchNestedFragment(
            rootFragment,
            containerId,
            BuyNowPaymentCreateCardFragment::class,
            BuyNowPaymentCreateCardFragment.Param(
                null,
                deliveryAddress,
                hasPaymentCards,
                false,
                null,
                totalPrice,
                selectedCredit
            ),
            this,
            Navigation.Animation.HORIZONTAL
        )
    }

    override fun buyNowPaymentCreateCardFragmentDidFinish(
        buyNowPaymentCreateCardFragment: BuyNowPaymentCreateCardFragment,
        onlinePayment: OnlinePayment
    ) {
        // The fragment's payment is forwarded unchanged, without the OnlinePaymentWithCard
        // wrapping used by the card callback.
        navigable.createPaymentFlowControllerDidFinish(this, onlinePayment)
    }

    /**
     * The nested path hands the address to the last nested card fragment under the tagged parent,
     * then pops back to that parent. If the tag is null, or any lookup or call in the chain yields
     * null, the whole expression is null and super handles the address.
     */
    override fun addressFlowControllerDidFinish(addressFlowController: AddressFlowController, address: Address) {
        // Set address to container from which was requested
        nestedParentFragmentBackStackTag?.let { backStackTag ->
            Navigation.getByTag(backStackTag, activity)?.let { parentFragment ->
                Navigation.getLastNested(BuyNowPaymentCreateCardFragment::class, parentFragment)?.let { fragment ->
                    fragment.onGetBillingAddress(address)
                    // The value this call returns is the chain's value, which the elvis below
                    // checks.
                    Navigation.popToFragment(parentFragment, activity)
                }
            }
        } ?: super.addressFlowControllerDidFinish(addressFlowController, address)
    }

    override fun buyNowChooseCreditsFragmentDidFinish(
        buyNowChooseCreditsFragment: BuyNowChooseCreditsFragment,
        selectedCredit: SelectedCredit
    ) {
        // If getPrevious yields null, the chosen credit is dropped and nothing is popped.
        Navigation.getPrevious(activity)?.let { prevFragment ->
            if (prevFragment is BuyNowPaymentCreateCardFragment) {
                // The previous fragment is the card screen itself, as in the full-screen flow, so
                // the superclass applies the credit.
                super.buyNowChooseCreditsFragmentDidFinish(
                    buyNowChooseCreditsFragment,
                    selectedCredit
                )
            } else {
                // Otherwise the previous fragment is treated as a host. The ?. skips the
                // assignment when no nested card fragment is found, but the pop below still runs.
                Navigation.getLastNested(BuyNowPaymentCreateCardFragment::class, prevFragment)?.selectedCredit = selectedCredit
                Navigation.pop(activity)
            }
        }
    }

    companion object : Parceler<CreatePaymentFlowController> {
        override fun create(parcel: Parcel): CreatePaymentFlowController {
            // The !! throws if no navigable was written, and the cast requires the stored object
            // to implement this Navigable.
            val navigable = parcel.readParcelable<Parcelable>(Navigable::class.java.classLoader)!! as Navigable
            val flowController = CreatePaymentFlowController(navigable)
            // Read second because write stores the navigable first; changing either order corrupts
            // restoration.
            flowController.nestedParentFragmentBackStackTag = parcel.readString()
            return flowController
        }

        override fun CreatePaymentFlowController.write(parcel: Parcel, flags: Int) {
            // navigable must also be Parcelable, or this cast throws when the controller is saved.
            parcel.writeParcelable(navigable as Parcelable, flags)
            parcel.writeString(nestedParentFragmentBackStackTag)
        }
    }
}
