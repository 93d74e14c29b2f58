/*
 * Runs the buy-now payment selection and reports either a chosen Payment or a cancel to the
 * owner's Navigable. start either finishes at once with cash or shows the choose-method screen,
 * whose setup callback then nests the options screen, the card list or a nested card-creation
 * flow, depending on the item's cash/online flags and whether the user has saved cards. The
 * controller is the Navigable for every child screen and nested flow, so each callback returns
 * here and most paths end in choosePaymentFlowControllerDidFinish. It keeps no mutable state; the
 * current screen is looked up through Navigation on the activity each time, and the constructor
 * values are written to a Parcel so the controller can be rebuilt.
 */
package co.teltarex.co.flowController.payments

import android.os.Parcel
import android.os.Parcelable

import co.teltarex.co.extension.getCurrent
import co.teltarex.co.extension.getLastNested
import co.teltarex.co.extension.getPrevious
import co.teltarex.co.extension.popToFragmentNested
import co.teltarex.co.flowController.IFlowController
import co.teltarex.co.fragment.base.INavigable
import co.teltarex.co.fragment.payments.payment.BuyNowChooseCreditsFragment
import co.teltarex.co.fragment.payments.payment.BuyNowCreatePaymentsAccount
import co.teltarex.co.fragment.payments.payment.BuyNowPaymentChooseMethodFragment
import co.teltarex.co.fragment.payments.payment.BuyNowPaymentMultipleCardFragment
import co.teltarex.co.fragment.payments.payment.BuyNowPaymentOptionsFragment
import co.teltarex.co.model.Address
import co.teltarex.co.model.CashPayment
import co.teltarex.co.model.Item
import co.teltarex.co.model.OnlinePayment
import co.teltarex.co.model.OnlinePaymentWithCredit
import co.teltarex.co.model.Payment
import co.teltarex.co.model.SelectedCredit
import co.teltarex.co.net.Service
import co.teltarex.co.net.abstract_.IPaymentService
import co.teltarex.co.utils.Navigation
import co.teltarex.co.utils.PaymentUtils
import kotlinx.parcelize.parcelableCreator

/**
 * progress is passed only to the choose-method screen, while totalPrice feeds the options screen,
 * the card list and the card-creation flow.
 */
class ChoosePaymentFlowController(private val item: Item,
                                  private val progress: kotlin.Pair<Int, Int>,
                                  private val deliveryAddress: Address?,
                                  private val totalPrice: Double,
                                  private val navigable: Navigable) : IFlowController,
                                                                      BuyNowPaymentChooseMethodFragment.Navigable,
                                                                      BuyNowPaymentOptionsFragment.Navigable,
                                                                      BuyNowCreatePaymentsAccount.Navigable,
                                                                      BuyNowPaymentMultipleCardFragment.Navigable,
                                                                      CreatePaymentFlowController.Navigable,
                                                                      BuyNowChooseCreditsFragment.Navigable {

    // MARK: - Private Properties
    private val choosePaymentMethodFragment: BuyNowPaymentChooseMethodFragment?
        get() {
            // The current fragment is resolved afresh on every read, so this is null whenever
            // another screen, such as the credits or account-creation screen, sits on top, and
            // callers using ?. then do nothing.
            val fragment = Navigation.getCurrent(activity)
            return if (fragment is BuyNowPaymentChooseMethodFragment) {
                fragment
            } else {
                null
            }
        }


    // MARK: - Functions
    fun start() {
        // A cash-only item skips every screen; any other flag combination, including neither flag
        // set, shows the choose-method screen.
        if (item.paymentMethodCash && !item.paymentMethodOnline) {
            navigable.choosePaymentFlowControllerDidFinish(this, CashPayment)
        } else {
            val parameters = BuyNowPaymentChooseMethodFragment.Param(progress)
            Navigation.switchFragmentInActivity(activity, BuyNowPaymentChooseMethodFragment::class, parameters, this, Navigation.Animation.VERTICAL)
        }
    }

    // BuyNowPaymentChooseMethodFragment.Navigable implementation
    override fun buyNowPaymentChooseMethodFragmentOnSetup(buyNowPaymentChooseMethodFragment: BuyNowPaymentChooseMethodFragment) {
        // Setup can run again for a screen whose nested container already holds a child; returning
        // here keeps that child instead of stacking a second one.
        if (!Navigation.isNestedContainerEmpty(buyNowPaymentChooseMethodFragment, buyNowPaymentChooseMethodFragment.containerId)) {
            return
        }

        // Editing stays off while the first nested step is shown; it is turned on only after an
        // online choice with an existing payment account.
        buyNowPaymentChooseMethodFragment.editable = false

        if (item.paymentMethodCash && item.paymentMethodOnline) {
            val parameters = BuyNowPaymentOptionsFragment.Param(totalPrice)
            Navigation.switchNestedFragment(buyNowPaymentChooseMethodFragment, buyNowPaymentChooseMethodFragment.containerId, BuyNowPaymentOptionsFragment::class, parameters, this, Navigation.Animation.HORIZONTAL)
        } else if (item.paymentMethodOnline) {
            setOnlinePayment(null)
        } else if (item.paymentMethodCash) {
            navigable.choosePaymentFlowControllerDidFinish(this, CashPayment)
        }
    }

    /**
     * Popping to the options fragment discards the card list or creation screens nested after it,
     * so the user chooses again from the options.
     */
    override fun buyNowPaymentChooseMethodFragmentOnEdit(buyNowPaymentChooseMethodFragment: BuyNowPaymentChooseMethodFragment) {
        buyNowPaymentChooseMethodFragment.editable = false
        Navigation.popToFragmentNested(BuyNowPaymentOptionsFragment::class, buyNowPaymentChooseMethodFragment)
    }

    override fun buyNowPaymentChooseMethodFragmentOnBack(buyNowPaymentChooseMethodFragment: BuyNowPaymentChooseMethodFragment) {
        navigable.choosePaymentFlowControllerDidCancel(this)
    }

    // BuyNowPaymentOptionsFragment.Navigable implementation
    override fun buyNowPaymentOptionsFragmentDidFinish(buyNowPaymentOptionsFragment: BuyNowPaymentOptionsFragment, option: BuyNowPaymentOptionsFragment.Option, selectedCredit: SelectedCredit?) {
        when (option) {
            // The callback receives whether a payment account exists. Without one, the
            // account-creation screen is pushed, and its finish only pops back, so the user has to
            // pick Online again.
            BuyNowPaymentOptionsFragment.Option.Online -> PaymentUtils.hasPaymentAccountAsync(buyNowPaymentOptionsFragment) {
                if (it) {
                    choosePaymentMethodFragment?.editable = true

                    setOnlinePayment(selectedCredit)
                } else {
                    Navigation.switchFragmentInActivity(activity, BuyNowCreatePaymentsAccount::class, this, Navigation.Animation.VERTICAL)
                }
            }
            // Cash ends the flow here without any card step.
            BuyNowPaymentOptionsFragment.Option.Cash -> {
                navigable.choosePaymentFlowControllerDidFinish(this, CashPayment)
            }
            else -> { }
        }
    }

    /**
     * Once an account exists, this overload finishes with credit alone and skips card selection
     * entirely.
     */
    override fun buyNowPaymentOptionsFragmentDidFinish(buyNowPaymentOptionsFragment: BuyNowPaymentOptionsFragment, selectedCredit: SelectedCredit) {
        PaymentUtils.hasPaymentAccountAsync(buyNowPaymentOptionsFragment) {
            if (it) {
                navigable.choosePaymentFlowControllerDidFinish(this, OnlinePaymentWithCredit(selectedCredit))
            } else {
                Navigation.switchFragmentInActivity(activity, BuyNowCreatePaymentsAccount::class, this, Navigation.Animation.VERTICAL)
            }
        }
    }

    /**
     * The credits screen covers the whole activity; its result returns through
     * buyNowChooseCreditsFragmentDidFinish.
     */
    override fun buyNowPaymentOptionsFragmentChooseCredit(buyNowPaymentOptionsFragment: BuyNowPaymentOptionsFragment, totalPrice: Double, availableCredit: Double) {
        Navigation.switchFragmentInActivity(activity, BuyNowChooseCreditsFragment::class, BuyNowChooseCreditsFragment.Param(totalPrice, availableCredit), this, Navigation.Animation.VERTICAL)
    }

    // BuyNowCreatePaymentsAccount.Navigable implementation
    override fun buyNowCreatePaymentsAccountDidFinish(buyNowCreatePaymentsAccount: BuyNowCreatePaymentsAccount) {
        // Popping removes the account-creation screen and returns to the screen beneath it.
        Navigation.pop(activity)
    }

    // BuyNowPaymentMultipleCardFragment.Navigable implementation
    override fun buyNowPaymentMultipleCardFragmentDidFinish(buyNowPaymentMultipleCardFragment: BuyNowPaymentMultipleCardFragment, onlinePayment: OnlinePayment) {
        // A card picked from the list ends the whole flow with that OnlinePayment.
        navigable.choosePaymentFlowControllerDidFinish(this, onlinePayment)
    }

    override fun buyNowPaymentMultipleCardFragmentAddCard(buyNowPaymentMultipleCardFragment: BuyNowPaymentMultipleCardFragment, selectedCredit: SelectedCredit?) {
        // The card list is shown only when cards exist, so true is passed here, while
        // setOnlinePayment passes its false hasCards for the nested start.
        CreatePaymentFlowController(this).start(true, deliveryAddress, totalPrice, selectedCredit)
    }

    override fun buyNowPaymentMultipleCardFragmentChooseCredit(buyNowPaymentMultipleCardFragment: BuyNowPaymentMultipleCardFragment, totalPrice: Double, availableCredit: Double) {
        Navigation.switchFragmentInActivity(activity, BuyNowChooseCreditsFragment::class, BuyNowChooseCreditsFragment.Param(totalPrice, availableCredit), this, Navigation.Animation.VERTICAL)
    }

    // CreatePaymentFlowController.Navigable implementation
    override fun createPaymentFlowControllerDidFinish(createPaymentFlowController: CreatePaymentFlowController, payment: OnlinePayment) {
        // A card created through either start of the creation flow also ends this flow.
        navigable.choosePaymentFlowControllerDidFinish(this, payment)
    }

    // Private functions
    private fun setOnlinePayment(selectedCredit: SelectedCredit?) {
        // Cards are fetched before deciding. Example: zero cards gives false, which nests the
        // creation flow inside the choose-method screen, while one or more cards nests the card
        // list. If that screen is no longer on top when the result arrives, nothing is shown.
        hasPaymentCards { hasCards ->
            choosePaymentMethodFragment?.let {
                if (hasCards) {
                    val parameters = BuyNowPaymentMultipleCardFragment.Param(selectedCredit, totalPrice)
                    Navigation.switchNestedFragment(it, it.containerId, BuyNowPaymentMultipleCardFragment::class, parameters, this, Navigation.Animation.HORIZONTAL)
                } else {
                    CreatePaymentFlowController(this).startNested(it, it.containerId, hasCards, deliveryAddress, totalPrice, selectedCredit)
                }
            }
        }
    }

    // BuyNowChooseCreditsFragment.Navigable implementation
    override fun buyNowChooseCreditsFragmentDidFinish(buyNowChooseCreditsFragment: BuyNowChooseCreditsFragment, selectedCredit: SelectedCredit) {
        // The credits screen is current, so the previous entry is the screen that opened it. The
        // credit is applied to whichever of the card list or options fragment is nested there, and
        // then the credits screen is popped. With no previous entry, nothing is popped.
        Navigation.getPrevious(activity)?.let {
            Navigation.getLastNested(BuyNowPaymentMultipleCardFragment::class, it)?.selectedCredit = selectedCredit
            Navigation.getLastNested(BuyNowPaymentOptionsFragment::class, it)?.selectedCredit = selectedCredit
            Navigation.pop(activity)
        }
    }

    private fun hasPaymentCards(onHasPaymentCards: (Boolean) -> Unit) {
        // The current fragment hosts the async call, so its startAsync and finishAsync bracket the
        // request.
        val fragment = Navigation.getCurrent(activity)
        val service = Service.get(IPaymentService::class.java)

        fragment.startAsync { service.getCards(fragment.safeResponse {
            // finishAsync runs before the callback so the request is closed before any navigation
            // the callback starts.
            fragment.finishAsync()
            onHasPaymentCards(it.isNotEmpty())
        }) }
    }

    // MARK: - Parcelable implementation
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The write order here (item, progress, address, price, navigable) must match the read
        // order in createFromParcel, or every later field would read the wrong bytes.
        item.writeToParcel(parcel, 0)
        parcel.writeSerializable(progress)
        parcel.writeParcelable(deliveryAddress, flags)
        parcel.writeDouble(totalPrice)
        parcel.writeParcelable(navigable, flags)
    }
    override fun describeContents(): Int = 0
    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<ChoosePaymentFlowController> {
            override fun createFromParcel(parcel: Parcel): ChoosePaymentFlowController {
                // Item is read with its parcelize creator because writeToParcel writes it
                // directly, without a class-name header.
                return ChoosePaymentFlowController(
                    item = parcelableCreator<Item>().createFromParcel(parcel),
                    progress = parcel.readSerializable() as kotlin.Pair<Int, Int>,
                    deliveryAddress = parcel.readParcelable<Address?>(ChoosePaymentFlowController::class.java.classLoader),
                    totalPrice = parcel.readDouble(),
                    navigable = parcel.readParcelable<Navigable>(ChoosePaymentFlowController::class.java.classLoader))
            }

            // Array slots start as null, as Parcelable.Creator expects.
            override fun newArray(size: Int): Array<ChoosePaymentFlowController?> = arrayOfNulls(size)
        }
    }

    // MARK: - Interfaces
    interface Navigable : INavigable {

        // MARK: - Functions
        fun choosePaymentFlowControllerDidFinish(choosePaymentFlowController: ChoosePaymentFlowController, payment: Payment)
        /**
         * Cancel is sent only from the choose-method screen's back action, while finish is sent
         * with CashPayment, an OnlinePayment or an OnlinePaymentWithCredit.
         */
        fun choosePaymentFlowControllerDidCancel(choosePaymentFlowController: ChoosePaymentFlowController)
    }
}
