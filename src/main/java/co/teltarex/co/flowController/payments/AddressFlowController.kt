/*
 * Runs an address entry flow inside a host AddressFragment. start opens that fragment. Its setup
 * fills the nested container with the full address form when an address was given, or with the
 * autocomplete search otherwise. Picking a suggestion or choosing manual entry swaps in the full
 * form, seeded with the suggestion if there is one. A finished address is either handed to the
 * host fragment to create or edit (when save is set) or reported to the Navigable. The controller
 * is Parcelable, writing its five fields in the order CREATOR reads them back.
 */
package co.teltarex.co.flowController.payments

import android.os.Parcel
import android.os.Parcelable
import co.teltarex.co.extension.getCurrent
import co.teltarex.co.flowController.IFlowController
import co.teltarex.co.fragment.base.INavigable
import co.teltarex.co.fragment.payments.delivery.AddressFragment
import co.teltarex.co.fragment.payments.delivery.BuyNowAddressAutocompleteFragment
import co.teltarex.co.fragment.payments.delivery.BuyNowAddressFullFragment
import co.teltarex.co.model.Address
import co.teltarex.co.model.AddressSuggestion
import co.teltarex.co.utils.Navigation

open class AddressFlowController(

  open val title: String?,
  open val address: Address?,
  open val hasSetDefaultOption: Boolean,
  open val save: Boolean,
  open val navigable: Navigable?

) : IFlowController,
  AddressFragment.Navigable,
  BuyNowAddressAutocompleteFragment.Navigable,
  BuyNowAddressFullFragment.Navigable {

  /**
   * Derives hasSetDefaultOption from the count: 1 address gives false, 2 or more give true.
   */
  constructor(
    title: String?,
    address: Address?,
    addressesCount: Int,
    save: Boolean,
    navigable: Navigable?
  ) : this(
    title,
    address,
    addressesCount > 1,
    save,
    navigable
  )

  /**
   * Yields null when the current fragment is not an AddressFragment, and then the autocomplete
   * callbacks below do nothing.
   */
  private fun getAddressFragment(): AddressFragment? = Navigation.getCurrent(activity) as? AddressFragment

  fun start() {
    Navigation.switchFragmentInActivity(
      activity,
      AddressFragment::class,
      this,
      Navigation.Animation.HORIZONTAL
    )
  }

  // Address Fragment Navigable

  override fun addressFragmentOnSetup(addressFragment: AddressFragment) {
    addressFragment.title = title ?: ""

    // Only fills an empty container, so a repeated setup call does not stack a second child
    // fragment.
    if (Navigation.isNestedContainerEmpty(
        addressFragment,
        addressFragment.containerId
      )
    ) {
      if (address != null) {
        // An existing address skips the search and opens the form prefilled, with no suggestion.
        switchFullAddress(addressFragment, address, null)
      } else {
        Navigation.switchNestedFragment(
          addressFragment,
          addressFragment.containerId,
          BuyNowAddressAutocompleteFragment::class,
          this,
          Navigation.Animation.HORIZONTAL
        )
      }
    }
  }

  override fun addressFragmentDidFinish(
    addressFragment: AddressFragment,
    address: Address
  ) {
    // A Navigable receives the result; without one the screen is simply popped.
    if (navigable != null) {
      navigable?.addressFlowControllerDidFinish(this, address)
    } else {
      Navigation.pop(activity)
    }
  }

  // BuyNowAddressAutocomplete Fragment Navigable

  override fun buyNowAddressAutocompleteFragmentOnEnterManually(
    buyNowAddressAutocompleteFragment: BuyNowAddressAutocompleteFragment
  ) {
    getAddressFragment()?.let {
      // Manual entry opens a blank form, with neither an address nor a suggestion.
      switchFullAddress(it, null, null)
    }
  }

  override fun buyNowAddressAutocompleteFragmentDidFinish(
    buyNowAddressAutocompleteFragment: BuyNowAddressAutocompleteFragment,
    addressSuggestion: AddressSuggestion
  ) {
    getAddressFragment()?.let {
      switchFullAddress(it, null, addressSuggestion)
    }
  }

  // BuyNowAddressFull Fragment Navigable

  override fun buyNowAddressFullFragmentDidFinish(
    buyNowAddressFullFragment: BuyNowAddressFullFragment,
    address: Address
  ) {
    // With save set, the host fragment persists the address and neither the Navigable nor pop is
    // called here.
    if (save) {
      getAddressFragment()?.let { addressFragment ->
        address.apply {
          // The label selects the controller's starting address, which the parameter of the same
          // name would otherwise shadow. Editing versus creating depends on whether the flow began
          // with an address, not on the returned one.
          if (this@AddressFlowController.address != null) {
            addressFragment.editAddress(this)
          } else {
            addressFragment.createAddress(this)
          }
        }
      }
    } else {
      if (navigable != null) {
        navigable?.addressFlowControllerDidFinish(this, address)
      } else {
        Navigation.pop(activity)
      }
    }
  }

  //
  // Controller
  //

  protected open fun switchFullAddress(
    addressFragment: AddressFragment,
    address: Address?,
    addressSuggestion: AddressSuggestion?
  ) {
    // The Param carries the suggestion, the address and the default-option flag into the form.
    Navigation.switchNestedFragment(
      addressFragment,
      addressFragment.containerId,
      BuyNowAddressFullFragment::class,
      BuyNowAddressFullFragment.Param(
        addressSuggestion,
        address,
        hasSetDefaultOption
      ),
      this,
      Navigation.Animation.HORIZONTAL
    )
  }

  interface Navigable : INavigable {

    fun addressFlowControllerDidFinish(addressFlowController: AddressFlowController, address: Address)

  }

  //
  // Parcelable
  //

  override fun describeContents(): Int = 0

  override fun writeToParcel(parcel: Parcel, flags: Int) {
    parcel.apply {
      writeString(title)
      writeParcelable(address, flags)
      // Booleans are stored as 1 or 0 and restored by comparing with 0.
      writeInt(if (hasSetDefaultOption) 1 else 0)
      writeInt(if (save) 1 else 0)
      writeParcelable(navigable, flags)
    }
  }

  companion object {

    @JvmField
    val CREATOR: Parcelable.Creator<AddressFlowController> = object : Parcelable.Creator<AddressFlowController> {

      // Each read must match the write order in writeToParcel. Reordering either side would load
      // values into the wrong fields.
      override fun createFromParcel(source: Parcel): AddressFlowController = AddressFlowController(
        source.readString(),
        source.readParcelable(AddressFlowController::class.java.classLoader),
        source.readInt() != 0,
        source.readInt() != 0,
        source.readParcelable(AddressFlowController::class.java.classLoader)
      )

      override fun newArray(size: Int): Array<AddressFlowController?> = arrayOfNulls(size)
    }

  }

}
