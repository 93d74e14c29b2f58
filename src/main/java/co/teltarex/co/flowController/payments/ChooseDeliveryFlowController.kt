/*
 * Runs the delivery step of a buy-now purchase. It reads the item's postage and meet-in-person
 * flags to decide whether a delivery screen is needed at all. When one is needed, it swaps child
 * screens inside a single host delivery fragment as the buyer picks an option and then picks or
 * enters an address. Each child screen reports back through one of the Navigable interfaces
 * implemented here, and the controller responds by switching the nested container or by calling
 * its own Navigable owner. The child callbacks depend on the host BuyNowDeliveryFragment being the
 * current screen, which start puts in place.
 */
package co.teltarex.co.flowController.payments

import android.os.Parcel
import android.os.Parcelable
import co.teltarex.co.R
import co.teltarex.co.extension.getCurrent
import co.teltarex.co.extension.popToFragmentNested
import co.teltarex.co.extension.stringFromResId
import co.teltarex.co.flowController.IFlowController
import co.teltarex.co.fragment.base.INavigable
import co.teltarex.co.fragment.payments.delivery.BuyNowAddressAutocompleteFragment
import co.teltarex.co.fragment.payments.delivery.BuyNowAddressFullFragment
import co.teltarex.co.fragment.payments.delivery.BuyNowAddressMultipleFragment
import co.teltarex.co.fragment.payments.delivery.BuyNowDeliveryFragment
import co.teltarex.co.fragment.payments.delivery.BuyNowDeliveryOptionsFragment
import co.teltarex.co.model.Address
import co.teltarex.co.model.AddressSuggestion
import co.teltarex.co.model.Item
import co.teltarex.co.net.Service
import co.teltarex.co.net.abstract_.IPaymentService
import co.teltarex.co.utils.Navigation
import kotlinx.android.parcel.Parcelize

@Parcelize
class ChooseDeliveryFlowController(
    private val item: Item,
    private val progress: Pair<Int, Int>,

    private val navigable: Navigable
) : IFlowController,
    BuyNowDeliveryFragment.Navigable,
    BuyNowDeliveryOptionsFragment.Navigable,
    BuyNowAddressMultipleFragment.Navigable,
    BuyNowAddressAutocompleteFragment.Navigable,
    BuyNowAddressFullFragment.Navigable {
    /**
     * DidFinish carries the chosen or created address, or null when the buyer collects in person;
     * DidCancel is raised from the host screen's back action.
     */
    interface Navigable: INavigable {
        fun chooseDeliveryFlowControllerDidFinish(chooseDeliveryFlowController: ChooseDeliveryFlowController, address: Address?)
        fun chooseDeliveryFlowControllerDidCancel(chooseDeliveryFlowController: ChooseDeliveryFlowController)
    }

    /**
     * Evaluated on every access so it reflects whatever Navigation currently shows; it is null
     * when that screen is not a BuyNowDeliveryFragment, and callers then return without doing
     * anything.
     */
    private val fragment get() = Navigation.getCurrent(activity) as? BuyNowDeliveryFragment

    fun start() {
        // Items offered only for meet-in-person need no delivery choice
        if (!item.deliveryMethodPostage && item.deliveryMethodMeetInPerson) {
            navigable.chooseDeliveryFlowControllerDidFinish(this, null)
        } else {
            // The host screen receives the progress pair, and its setup callback below chooses the
            // first child screen.
            Navigation.switchFragmentInActivity(
                activity, BuyNowDeliveryFragment::class,
                BuyNowDeliveryFragment.Param(progress), this,
                Navigation.Animation.VERTICAL
            )
        }
    }

    /**
     * Postage plus meet-in-person opens the options screen, postage alone opens an address screen,
     * and meet-in-person alone finishes with null; with neither flag set, no branch runs and the
     * container stays empty.
     */
    override fun buyNowDeliveryFragmentOnSetup(buyNowDeliveryFragment: BuyNowDeliveryFragment) {
        // Returning early when the nested container already holds a child keeps a repeated setup
        // call from putting a new screen over the one in use.
        if (!Navigation.isNestedContainerEmpty(buyNowDeliveryFragment, buyNowDeliveryFragment.containerId)) return
        // The host starts non-editable; it becomes editable only after the buyer picks Delivery on
        // the options screen.
        buyNowDeliveryFragment.editable = false

        if (item.deliveryMethodPostage && item.deliveryMethodMeetInPerson)
            Navigation.switchNestedFragment(buyNowDeliveryFragment, buyNowDeliveryFragment.containerId,
                BuyNowDeliveryOptionsFragment::class, this,
                Navigation.Animation.HORIZONTAL
            )
        else if (item.deliveryMethodPostage) {
            buyNowDeliveryFragment.title = stringFromResId(R.string.buy_now_delivery_add_title)
            // The choice waits for the addresses request: a non-empty list opens the saved-address
            // list with a null parameter, and an empty one opens autocomplete entry.
            hasDeliveryAddress { has ->
                if (has) Navigation.switchNestedFragment(
                    buyNowDeliveryFragment, buyNowDeliveryFragment.containerId,
                    BuyNowAddressMultipleFragment::class,
                    BuyNowAddressMultipleFragment.Param(null), this,
                    Navigation.Animation.HORIZONTAL
                )
                else Navigation.switchNestedFragment(
                    buyNowDeliveryFragment, buyNowDeliveryFragment.containerId,
                    BuyNowAddressAutocompleteFragment::class, this,
                    Navigation.Animation.HORIZONTAL
                )
            }
        } else if (item.deliveryMethodMeetInPerson)
            // Mirrors the meet-in-person check in start, in case the host is set up with only that
            // method allowed.
            navigable.chooseDeliveryFlowControllerDidFinish(this, null)
    }

    override fun buyNowDeliveryFragmentOnEdit(buyNowDeliveryFragment: BuyNowDeliveryFragment) {
        buyNowDeliveryFragment.editable = false
        // Pops the nested stack back to the options screen so the buyer can switch between
        // delivery and collection; editable is reset first, as on initial setup.
        Navigation.popToFragmentNested(BuyNowDeliveryOptionsFragment::class, buyNowDeliveryFragment)
    }

    override fun buyNowDeliveryFragmentOnBack(buyNowDeliveryFragment: BuyNowDeliveryFragment) {
        // Back on the host ends the whole flow, not just the current nested step.
        navigable.chooseDeliveryFlowControllerDidCancel(this)
    }

    override fun buyNowDeliveryOptionsFragmentDidFinish(buyNowDeliveryOptionsFragment: BuyNowDeliveryOptionsFragment, option: BuyNowDeliveryOptionsFragment.Option) {
        when (option) {
            BuyNowDeliveryOptionsFragment.Option.Delivery -> {
                // If the host is no longer the current screen, the Delivery choice is dropped.
                val deliveryFragment = this.fragment ?: return

                hasDeliveryAddress { has ->
                    deliveryFragment.editable = true
                    if (has) Navigation.switchNestedFragment(
                        deliveryFragment, deliveryFragment.containerId,
                        BuyNowAddressMultipleFragment::class,
                        BuyNowAddressMultipleFragment.Param(null), this,
                        Navigation.Animation.HORIZONTAL
                    )
                    else Navigation.switchNestedFragment(
                        deliveryFragment, deliveryFragment.containerId,
                        BuyNowAddressAutocompleteFragment::class, this,
                        Navigation.Animation.HORIZONTAL
                    )
                }
            }
            BuyNowDeliveryOptionsFragment.Option.Collection -> navigable.chooseDeliveryFlowControllerDidFinish(this, null)
            else -> Unit
        }
    }

    override fun buyNowAddressMultipleFragmentDidFinish(buyNowAddressMultipleFragment: BuyNowAddressMultipleFragment, address: Address) {
        navigable.chooseDeliveryFlowControllerDidFinish(this, address)
    }

    override fun buyNowAddressMultipleFragmentEditAddress(buyNowAddressMultipleFragment: BuyNowAddressMultipleFragment, address: Address, addressesCount: Int) {
        // Edit and add each start their own flow controller with a title, the address count and
        // true; neither is given a reference to this controller.
        EditAddressFlowController(
            stringFromResId(R.string.buy_now_delivery_edit_title),
            address, addressesCount, true
        ).start()
    }

    override fun buyNowAddressMultipleFragmentAddAddress(buyNowAddressMultipleFragment: BuyNowAddressMultipleFragment, addressesCount: Number) {
        // The count arrives here as a Number and is cast to Int for the create flow.
        CreateAddressFlowController(
            stringFromResId(R.string.buy_now_delivery_enter_title),
            addressesCount as Int, true
        ).start()
    }

    override fun buyNowAddressAutocompleteFragmentOnEnterManually(buyNowAddressAutocompleteFragment: BuyNowAddressAutocompleteFragment) {
        val deliveryFragment = this.fragment ?: return

        // Manual entry opens the full address form with a null suggestion, while the autocomplete
        // result below opens it with the picked suggestion.
        Navigation.switchNestedFragment(
            deliveryFragment, deliveryFragment.containerId,
            BuyNowAddressFullFragment::class,
            BuyNowAddressFullFragment.Param(null, false),
            this, Navigation.Animation.HORIZONTAL
        )
    }

    override fun buyNowAddressAutocompleteFragmentDidFinish(buyNowAddressAutocompleteFragment: BuyNowAddressAutocompleteFragment, addressSuggestion: AddressSuggestion) {
        val deliveryFragment = this.fragment ?: return

        Navigation.switchNestedFragment(
            deliveryFragment, deliveryFragment.containerId,
            BuyNowAddressFullFragment::class,
            BuyNowAddressFullFragment.Param(addressSuggestion, false),
            this, Navigation.Animation.HORIZONTAL
        )
    }

    override fun buyNowAddressFullFragmentDidFinish(buyNowAddressFullFragment: BuyNowAddressFullFragment, address: Address) {
        val service = Service[IPaymentService::class.java]

        // The address is created through the payment service, and the owner receives the Address
        // from the response rather than the form's copy; finishAsync runs before the hand-off.
        buyNowAddressFullFragment.startAsync {
            service.createAddress(address, buyNowAddressFullFragment.safeResponse { response ->
                buyNowAddressFullFragment.finishAsync()
                navigable.chooseDeliveryFlowControllerDidFinish(this, response)
            })
        }
    }

    /**
     * Called by setup and by the Delivery option, so the address list is requested again each
     * time; it reports only whether the returned list is non-empty.
     */
    private fun hasDeliveryAddress(onHasAddresses: (Boolean) -> Unit) {
        val fragment = Navigation.getCurrent(activity)
        val service = Service[IPaymentService::class.java]

        fragment.startAsync {
            service.getAddresses(fragment.safeResponse<List<Address>> { response ->
                fragment.finishAsync()
                onHasAddresses(response.isNotEmpty())
            })
        }
    }
}
