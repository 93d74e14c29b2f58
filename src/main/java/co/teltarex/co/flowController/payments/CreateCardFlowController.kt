/*
 * Runs the add-card screen by opening BuyNowPaymentCreateCardFragment and acting as the navigable
 * for that fragment, its nested address fragments, the credits screen and the address and
 * online-payment sub-flows. A billing address is gathered in one of two ways. Nested fragments in
 * the card fragment's address container can pass it up (autocomplete, then full form), or an
 * address flow can return one, which is handed to the card fragment before the stack is popped
 * back to it. The finished card and any selected credit go to the outer navigable through
 * createCardFlowControllerDidFinish. Only that navigable is kept across parceling.
 */
package co.teltarex.co.flowController.payments

import android.os.Parcel
import android.os.Parcelable

import co.teltarex.co.R
import co.teltarex.co.extension.getCurrent
import co.teltarex.co.extension.getLast
import co.teltarex.co.extension.getLastNested
import co.teltarex.co.extension.popToFragment
import co.teltarex.co.extension.stringFromResId
import co.teltarex.co.flowController.IFlowController
import co.teltarex.co.fragment.MainFragment
import co.teltarex.co.fragment.base.INavigable
import co.teltarex.co.fragment.payments.delivery.BuyNowAddressAutocompleteFragment
import co.teltarex.co.fragment.payments.payment.BuyNowChooseCreditsFragment
import co.teltarex.co.fragment.payments.payment.BuyNowPaymentCreateCardFragment
import co.teltarex.co.model.Address
import co.teltarex.co.model.AddressSuggestion
import co.teltarex.co.model.OnlinePayment
import co.teltarex.co.model.OnlinePaymentWithCard
import co.teltarex.co.model.OnlinePaymentWithCredit
import co.teltarex.co.model.PaymentCard
import co.teltarex.co.model.SelectedCredit
import co.teltarex.co.utils.Navigation

open class CreateCardFlowController(
    open val navigable: Navigable
) : IFlowController,
    BuyNowPaymentCreateCardFragment.Navigable,
    BuyNowPaymentCreateCardFragment.AddressAutocompleteFragment.Navigable,
    BuyNowPaymentCreateCardFragment.AddressFullFragment.Navigable,
    CreateAddressFlowController.Navigable,
    EditAddressFlowController.Navigable,
    BuyNowChooseCreditsFragment.Navigable,
    EditOnlinePaymentFlowControllerNavigable {

    /**
     * Several of the implemented interfaces supply these members, so each one is overridden to
     * choose IFlowController's version explicitly.
     */
    override val activity get() = super<IFlowController>.activity

    override fun isRequiredUserLoginAccessEnabled() = super<IFlowController>.isRequiredUserLoginAccessEnabled()

    override fun navigateToMain(tab: MainFragment.Tab) = super<IFlowController>.navigateToMain(tab)
    override fun openUrl(url: String) = super<IFlowController>.openUrl(url)
    override fun requireUserLoginAccess() = super<IFlowController>.requireUserLoginAccess()

    /**
     * The fourth Param value is the negation of optionalStore, so the default of true passes
     * false. The header text comes from a string resource, and the remaining Param slots are null.
     */
    fun start(hasPaymentCards: Boolean, optionalStore: Boolean = true) {
        Navigation.switchFragmentInActivity(
            currentActivity = activity,
            fragmentClass = BuyNowPaymentCreateCardFragment::class,
            input = BuyNowPaymentCreateCardFragment.Param(
                R.string.buy_now_payment_add_card_header.stringFromResId(),
                null,
                hasPaymentCards,
                !optionalStore,
                null,
                null,
                null
            ),
            navigable = this,
            animation = Navigation.Animation.HORIZONTAL
        )
    }

    /**
     * A card result is reported upward with no selected credit. A credit result throws, because
     * this flow only produces cards.
     */
    override fun buyNowPaymentCreateCardFragmentDidFinish(
        buyNowPaymentCreateCardFragment: BuyNowPaymentCreateCardFragment,
        onlinePayment: OnlinePayment
    ) {
        when (onlinePayment) {
            is OnlinePaymentWithCard -> {
                navigable.createCardFlowControllerDidFinish(
                    createCardFlowController = this,
                    paymentCard = onlinePayment.card,
                    selectedCredit = null
                )
            }

            is OnlinePaymentWithCredit -> throw Exception("this flow can not return OnlinePaymentWithCredit")
        }
    }

    /**
     * The fragment's param and its totalPrice must be non-null, or the !! throws. deliveryAddress
     * may be null. The outcome returns through editOnlinePaymentFlowControllerDidFinish or
     * DidCancel.
     */
    override fun buyNowPaymentCreateCardFragmentChooseStoredCard(
        buyNowPaymentCreateCardFragment: BuyNowPaymentCreateCardFragment,
        selectedCredit: SelectedCredit?
    ) {
        EditOnlinePaymentFlowController(
            selectedCredit = selectedCredit,
            deliveryAddress = buyNowPaymentCreateCardFragment.param?.deliveryAddress,
            totalPrice = buyNowPaymentCreateCardFragment.param?.totalPrice!!,
            navigable = this
        ).start()
    }

    /**
     * Only card payments are forwarded, along with the credit attached to them. Any other payment
     * type is ignored, and nothing is popped.
     */
    override fun editOnlinePaymentFlowControllerDidFinish(
        editOnlinePaymentFlowController: EditOnlinePaymentFlowController,
        onlinePayment: OnlinePayment
    ) {
        (onlinePayment as? OnlinePaymentWithCard)?.let {
            navigable.createCardFlowControllerDidFinish(
                createCardFlowController = this,
                paymentCard = it.card,
                selectedCredit = it.selectedCredit
            )
        }
    }

    /**
     * Cancelling pops one screen off the activity stack.
     */
    override fun editOnlinePaymentFlowControllerDidCancel(
        editOnlinePaymentFlowController: EditOnlinePaymentFlowController
    ) {
        Navigation.pop(activity)
    }

    /**
     * A known address opens the full address form with a fade. A null address opens autocomplete
     * with a horizontal slide. Both replace whatever is in the card fragment's address container.
     */
    override fun buyNowPaymentCreateCardFragmentCreateBillingAddress(
        buyNowPaymentCreateCardFragment: BuyNowPaymentCreateCardFragment,
        address: Address?
    ) {
        if (address != null) {
            Navigation.switchNestedFragment(
                currentFragment = buyNowPaymentCreateCardFragment,
                containerId = buyNowPaymentCreateCardFragment.addressContainerId,
                fragmentClass = BuyNowPaymentCreateCardFragment.AddressFullFragment::class,
                input = BuyNowPaymentCreateCardFragment.AddressFullFragment.Param(address),
                navigable = this,
                animation = Navigation.Animation.ALPHA,
            )
        } else {
            Navigation.switchNestedFragment(
                currentFragment = buyNowPaymentCreateCardFragment,
                containerId = buyNowPaymentCreateCardFragment.addressContainerId,
                fragmentClass = BuyNowPaymentCreateCardFragment.AddressAutocompleteFragment::class,
                navigable = this,
                animation = Navigation.Animation.HORIZONTAL,
            )
        }
    }

    /**
     * The address flow runs with saving and the set-default option both off. Its result comes back
     * through addressFlowControllerDidFinish.
     */
    override fun buyNowPaymentCreateCardFragmentGetBillingAddress(
        buyNowPaymentCreateCardFragment: BuyNowPaymentCreateCardFragment
    ) {
        CreateAddressFlowController(
            title = R.string.buy_now_payment_enter_address_title.stringFromResId(),
            hasSetDefaultOption = false,
            save = false,
            navigable = this
        ).start()
    }

    /**
     * This mirrors the create case but pre-fills the given address. Its result also arrives in
     * addressFlowControllerDidFinish.
     */
    override fun buyNowPaymentCreateCardFragmentEditBillingAddress(
        buyNowPaymentCreateCardFragment: BuyNowPaymentCreateCardFragment,
        address: Address
    ) {
        EditAddressFlowController(
            title = R.string.buy_now_payment_enter_address_title.stringFromResId(),
            address = address,
            hasSetDefaultOption = false,
            save = false,
            navigable = this
        ).start()
    }


    /**
     * The credits screen is pushed over the whole activity. The chosen credit is applied in
     * buyNowChooseCreditsFragmentDidFinish.
     */
    override fun buyNowPaymentCreateCardFragmentChooseCredits(
        buyNowPaymentCreateCardFragment: BuyNowPaymentCreateCardFragment,
        totalPrice: Double,
        availableCredit: Double
    ) {
        Navigation.switchFragmentInActivity(
            currentActivity = activity,
            fragmentClass = BuyNowChooseCreditsFragment::class,
            input = BuyNowChooseCreditsFragment.Param(
                totalPrice = totalPrice,
                availableCredit = availableCredit
            ),
            navigable = this,
            animation = Navigation.Animation.VERTICAL
        )
    }

    /**
     * Nothing happens unless the autocomplete fragment is nested in a
     * BuyNowPaymentCreateCardFragment. The cast on null selects the AddressSuggestion overload of
     * Param rather than the Address one, which opens an empty form.
     */
    override fun buyNowAddressAutocompleteFragmentOnEnterManually(
        buyNowAddressAutocompleteFragment: BuyNowAddressAutocompleteFragment
    ) {
        (buyNowAddressAutocompleteFragment.parentFragment as? BuyNowPaymentCreateCardFragment)?.let {
            Navigation.switchNestedFragment(
                currentFragment = it,
                containerId = it.addressContainerId,
                fragmentClass = BuyNowPaymentCreateCardFragment.AddressFullFragment::class,
                input = BuyNowPaymentCreateCardFragment.AddressFullFragment.Param(null as AddressSuggestion?),
                navigable = this,
                animation = Navigation.Animation.HORIZONTAL
            )
        }
    }

    /**
     * The picked suggestion seeds the full address form, which replaces the autocomplete in the
     * same container.
     */
    override fun buyNowAddressAutocompleteFragmentDidFinish(
        buyNowAddressAutocompleteFragment: BuyNowAddressAutocompleteFragment,
        addressSuggestion: AddressSuggestion
    ) {
        (buyNowAddressAutocompleteFragment.parentFragment as? BuyNowPaymentCreateCardFragment)?.let {
            Navigation.switchNestedFragment(
                currentFragment = it,
                containerId = it.addressContainerId,
                fragmentClass = BuyNowPaymentCreateCardFragment.AddressFullFragment::class,
                input = BuyNowPaymentCreateCardFragment.AddressFullFragment.Param(addressSuggestion),
                navigable = this,
                animation = Navigation.Animation.HORIZONTAL
            )
        }
    }

    /**
     * Each edit, including a null address, is passed straight to the enclosing card fragment. If
     * there is no such parent, the edit is dropped.
     */
    override fun addressFullFragmentOnAddressChanged(
        addressFullFragment: BuyNowPaymentCreateCardFragment.AddressFullFragment,
        address: Address?
    ) {
        (addressFullFragment.parentFragment as? BuyNowPaymentCreateCardFragment)
            ?.onGetBillingAddress(address = address)
    }

    /**
     * If neither lookup finds a card fragment, the address is dropped, but the pop still runs.
     */
    override fun addressFlowControllerDidFinish(
        addressFlowController: AddressFlowController,
        address: Address
    ) {
        val fragmentClass = BuyNowPaymentCreateCardFragment::class
        val current = Navigation.getCurrent(activity)
        // The fragment may sit in the activity stack or be nested in the current fragment
        (Navigation.getLast(fragmentClass, activity) ?: Navigation.getLastNested(fragmentClass, current))
            ?.onGetBillingAddress(
                address = address
            )
        // Pops everything above the card fragment, which closes the address flow's screens.
        Navigation.popToFragment(fragmentClass, activity)
    }

    /**
     * Only the activity stack is searched here, not nested fragments. The credit is stored on the
     * fragment before the credits screen is popped.
     */
    override fun buyNowChooseCreditsFragmentDidFinish(
        buyNowChooseCreditsFragment: BuyNowChooseCreditsFragment,
        selectedCredit: SelectedCredit
    ) {
        Navigation.getLast(BuyNowPaymentCreateCardFragment::class, activity)?.apply {
            this.selectedCredit = selectedCredit
        }
        Navigation.pop(activity)
    }

    /**
     * Only navigable is parcelled, and CREATOR rebuilds the controller from that single value.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(navigable, flags)
    }

    override fun describeContents() = 0

    /**
     * Implemented by whoever starts this flow. selectedCredit is null when the card comes straight
     * from the create-card fragment, and it carries the payment's credit when the card comes from
     * the online-payment flow.
     */
    interface Navigable : INavigable {
        fun createCardFlowControllerDidFinish(
            createCardFlowController: CreateCardFlowController,
            paymentCard: PaymentCard,
            selectedCredit: SelectedCredit?
        )
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<CreateCardFlowController> {
            // Reads the navigable with this class's class loader and casts it back to Navigable.
            override fun createFromParcel(parcel: Parcel): CreateCardFlowController {
                return CreateCardFlowController(
                    navigable = parcel.readParcelable<Navigable>(CreateCardFlowController::class.java
                        .classLoader) as Navigable
                )
            }

            override fun newArray(size: Int): Array<CreateCardFlowController?> {
                return arrayOfNulls(size)
            }
        }
    }
}
