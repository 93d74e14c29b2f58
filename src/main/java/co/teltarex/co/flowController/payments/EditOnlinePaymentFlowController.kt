/*
 * Drives the screens for changing the online payment of a buy-now order and reports the outcome to
 * an EditOnlinePaymentFlowControllerNavigable. start shows the choose-method fragment in the
 * activity. Once that fragment is set up, the saved cards are fetched, and either a card chooser
 * or a nested EditCreatedPaymentFlowController goes into its container. Results from the chooser,
 * the credits screen and the create or edit sub-flows come back through the Navigable callbacks
 * implemented here, and every finished payment is passed to navigable. A hand-written Parceler
 * serialises the controller, including the private selectedCredit that the primary constructor
 * does not take.
 */
package co.teltarex.co.flowController.payments

import android.os.Parcel
import android.os.Parcelable
import co.teltarex.co.extension.getCurrent
import co.teltarex.co.extension.getLastNested
import co.teltarex.co.extension.getPrevious
import co.teltarex.co.extension.popToFragmentNested
import co.teltarex.co.flowController.IFlowController
import co.teltarex.co.fragment.payments.payment.BuyNowChooseCreditsFragment
import co.teltarex.co.fragment.payments.payment.BuyNowPaymentChooseMethodFragment
import co.teltarex.co.fragment.payments.payment.BuyNowPaymentMultipleCardFragment
import co.teltarex.co.fragment.payments.payment.BuyNowPaymentOptionsFragment
import co.teltarex.co.model.Address
import co.teltarex.co.model.OnlinePayment
import co.teltarex.co.model.OnlinePaymentWithCard
import co.teltarex.co.model.PaymentCard
import co.teltarex.co.model.SelectedCredit
import co.teltarex.co.net.Service
import co.teltarex.co.net.abstract_.IPaymentService
import co.teltarex.co.utils.Navigation
import kotlinx.parcelize.Parceler
import kotlinx.android.parcel.Parcelize

/**
 * Passing this as the navigable of each screen and sub-flow it opens routes their callbacks back
 * to the overrides below.
 */
@Parcelize
class EditOnlinePaymentFlowController(
    val onlinePayment: OnlinePayment?,
    val deliveryAddress: Address?,
    val totalPrice: Double,
    private val navigable: EditOnlinePaymentFlowControllerNavigable
) : IFlowController,
    BuyNowPaymentChooseMethodFragment.Navigable,
    BuyNowPaymentMultipleCardFragment.Navigable,
    CreatePaymentFlowController.Navigable,
    EditCreatedPaymentFlowController.Navigable,
    BuyNowChooseCreditsFragment.Navigable
{
    // Set only by the secondary constructor, so an instance built by either constructor carries at
    // most one of onlinePayment and selectedCredit.
    private var selectedCredit: SelectedCredit? = null

    // Starts the flow from a chosen credit instead of an existing payment, with onlinePayment left
    // null.
    constructor(
        selectedCredit: SelectedCredit?,
        deliveryAddress: Address?,
        totalPrice: Double,
        navigable: EditOnlinePaymentFlowControllerNavigable
    ) : this(
        null as OnlinePayment?,
        deliveryAddress,
        totalPrice,
        navigable
    ) {
        this.selectedCredit = selectedCredit
    }

    // flow controller
    fun start() {
        // The method screen replaces the activity's current fragment, not a nested one, and uses
        // the payment step config of the buy-now progress.
        Navigation.switchFragmentInActivity(
            activity,
            BuyNowPaymentChooseMethodFragment::class,
            BuyNowPaymentChooseMethodFragment.Param(BuyNowFlowController.Progress.Payment.stepConfig),
            this, Navigation.Animation.VERTICAL
        )
    }

    // paymentMethodFragment
    override fun buyNowPaymentChooseMethodFragmentOnSetup(buyNowPaymentChooseMethodFragment: BuyNowPaymentChooseMethodFragment) {
        // When the nested container already holds a fragment, setup has already run, and this
        // return avoids fetching the cards again and stacking a second child.
        if (!Navigation.isNestedContainerEmpty(buyNowPaymentChooseMethodFragment, buyNowPaymentChooseMethodFragment.containerId)) {
            return
        }

        buyNowPaymentChooseMethodFragment.editable = false

        // The card list arrives asynchronously, so the choice of nested screen happens inside the
        // callback, with it as the list.
        getPaymentCards {
            // The chooser gets selectedCredit when one is set and onlinePayment otherwise; both
            // may be null on the second branch.
            val chooseCard = {
                val param = if (selectedCredit != null) BuyNowPaymentMultipleCardFragment.Param(selectedCredit!!, totalPrice)
                    else BuyNowPaymentMultipleCardFragment.Param(onlinePayment, totalPrice)
                Navigation.switchNestedFragment(
                    buyNowPaymentChooseMethodFragment,
                    buyNowPaymentChooseMethodFragment.containerId,
                    BuyNowPaymentMultipleCardFragment::class,
                    param,
                    this,
                    Navigation.Animation.HORIZONTAL
                )
            }
            // it.any() tells the nested edit flow whether any saved cards exist.
            val addCard = { onlinePayment: OnlinePayment ->
                EditCreatedPaymentFlowController(this).startNested(
                    buyNowPaymentChooseMethodFragment,
                    buyNowPaymentChooseMethodFragment.containerId,
                    it.any(),
                    deliveryAddress,
                    totalPrice,
                    onlinePayment
                )
            }

            // the payment's card is not among the saved cards
            val doesNotHaveCard = it.any() &&
                onlinePayment is OnlinePaymentWithCard &&
                it.find { card ->
                    card.id == onlinePayment.card.id
                } == null

            // Example: with saved cards [A, B] and a payment on card A, the chooser opens; with
            // the payment on card C, or with no saved cards at all, a non-null payment goes to
            // addCard; with no cards and no payment, the chooser opens empty.
            if (it.any() && !doesNotHaveCard) {
                chooseCard()
            } else if (onlinePayment != null) {
                addCard(onlinePayment)
            } else {
                chooseCard()
            }
        }
    }

    // Editing hands control back to the options screen by popping the nested stack to
    // BuyNowPaymentOptionsFragment, leaving the method screen non-editable again.
    override fun buyNowPaymentChooseMethodFragmentOnEdit(buyNowPaymentChooseMethodFragment: BuyNowPaymentChooseMethodFragment) {
        buyNowPaymentChooseMethodFragment.editable = false
        Navigation.popToFragmentNested(
            BuyNowPaymentOptionsFragment::class,
            buyNowPaymentChooseMethodFragment
        )
    }

    // Backing out of the method screen ends the whole flow as a cancel.
    override fun buyNowPaymentChooseMethodFragmentOnBack(buyNowPaymentChooseMethodFragment: BuyNowPaymentChooseMethodFragment) =
        navigable.editOnlinePaymentFlowControllerDidCancel(this)

    // paymentMultipleCardFragment
    override fun buyNowPaymentMultipleCardFragmentDidFinish(
        buyNowPaymentMultipleCardFragment: BuyNowPaymentMultipleCardFragment,
        onlinePayment: OnlinePayment
    ) {
        // A card picked in the chooser completes the flow at once, with no further confirmation
        // step.
        navigable.editOnlinePaymentFlowControllerDidFinish(
            this,
            onlinePayment
        )
    }

    // Adding a card starts a separate CreatePaymentFlowController, and its result comes back
    // through createPaymentFlowControllerDidFinish.
    override fun buyNowPaymentMultipleCardFragmentAddCard(
        buyNowPaymentMultipleCardFragment: BuyNowPaymentMultipleCardFragment,
        selectedCredit: SelectedCredit?
    ) {
        (CreatePaymentFlowController(this)).start(
            true,
            deliveryAddress,
            totalPrice,
            selectedCredit
        )
    }

    // The credits screen is pushed on the activity above the method screen, which
    // buyNowChooseCreditsFragmentDidFinish relies on when it looks up the previous fragment.
    override fun buyNowPaymentMultipleCardFragmentChooseCredit(
        buyNowPaymentMultipleCardFragment: BuyNowPaymentMultipleCardFragment,
        totalPrice: Double,
        availableCredit: Double
    ) {
        Navigation.switchFragmentInActivity(
            activity,
            BuyNowChooseCreditsFragment::class,
            BuyNowChooseCreditsFragment.Param(
                totalPrice,
                availableCredit
            ),
            this, Navigation.Animation.VERTICAL
        )
    }

    // createPaymentFlow
    override fun createPaymentFlowControllerDidFinish(
        createPaymentFlowController: CreatePaymentFlowController,
        payment: OnlinePayment
    ) {
        navigable.editOnlinePaymentFlowControllerDidFinish(this, payment)
    }

    // editCreatedPaymentFlow
    override fun editCreatedPaymentFlowControllerDidFinish(
        editCreatedPaymentFlowController: EditCreatedPaymentFlowController,
        payment: OnlinePayment
    ) {
        navigable.editOnlinePaymentFlowControllerDidFinish(this, payment)
    }

    // createCardFlow
    override fun createCardFlowControllerDidFinish(
        createCardFlowController: CreateCardFlowController,
        paymentCard: PaymentCard,
        selectedCredit: SelectedCredit?
    ) {
        // A new card is wrapped together with the credit chosen alongside it into an
        // OnlinePaymentWithCard before it is reported.
        navigable.editOnlinePaymentFlowControllerDidFinish(
            this,
            OnlinePaymentWithCard(
                paymentCard,
                selectedCredit
            )
        )
    }

    // buyNowChooseCreditsFragment
    override fun buyNowChooseCreditsFragmentDidFinish(
        buyNowChooseCreditsFragment: BuyNowChooseCreditsFragment,
        selectedCredit: SelectedCredit
    ) {
        // The previous activity fragment is the method screen, and the chosen credit is written
        // into its nested card chooser. If no previous fragment exists, nothing is updated and the
        // credits screen is not popped.
        Navigation.getPrevious(activity)?.let { fragment ->
            Navigation.getLastNested(BuyNowPaymentMultipleCardFragment::class, fragment)
                ?.let { it.selectedCredit = selectedCredit }
            Navigation.pop(activity)
        }
    }

    // write and create must keep the same field order: payment, address, total, navigable, credit.
    companion object : Parceler<EditOnlinePaymentFlowController> {
        override fun EditOnlinePaymentFlowController.write(parcel: Parcel, flags: Int) {
            parcel.writeParcelable(onlinePayment, flags)
            parcel.writeParcelable(deliveryAddress, flags)
            parcel.writeDouble(totalPrice)
            parcel.writeParcelable(navigable, flags)
            parcel.writeParcelable(selectedCredit, flags)
        }

        override fun create(parcel: Parcel): EditOnlinePaymentFlowController {
            val onlinePayment = parcel.readParcelable<OnlinePayment>(OnlinePayment::class.java.classLoader)
            val deliveryAddress = parcel.readParcelable<Address>(Address::class.java.classLoader)
            val totalPrice = parcel.readDouble()
            // The navigable is required, so a parcel without one throws here.
            val navigable = parcel.readParcelable<Parcelable>(EditOnlinePaymentFlowControllerNavigable::class.java.classLoader)!!

            val selectedCredit = parcel.readParcelable<SelectedCredit>(SelectedCredit::class.java.classLoader)
            // A non-null credit selects the secondary constructor, which keeps the one-of-two rule
            // noted on selectedCredit.
            selectedCredit?.let { return EditOnlinePaymentFlowController(it, deliveryAddress, totalPrice, navigable as EditOnlinePaymentFlowControllerNavigable) }

            return EditOnlinePaymentFlowController(onlinePayment, deliveryAddress, totalPrice, navigable as EditOnlinePaymentFlowControllerNavigable)
        }
    }

    // payment service
    private fun getPaymentCards(onGetPaymentCards: (cards: List<PaymentCard>) -> Unit) {
        // The current fragment shows the async state while the cards load, and finishAsync runs
        // before the callback, so that state ends before any navigation.
        val fragment = Navigation.getCurrent(activity)
        val paymentService = Service.get(IPaymentService::class.java)
        fragment.startAsync {
            paymentService.getCards(fragment.safeResponse { cards ->
                fragment.finishAsync()
                onGetPaymentCards(cards)
            })
        }
    }
}
