/*
 * Runs a flow for changing the delivery address. start shows BuyNowDeliveryFragment in the
 * activity, and when that fragment reports setup, this controller fills the fragment's nested
 * container with BuyNowAddressMultipleFragment, with addressId preselected. Choosing an address
 * ends the flow through the owner's Navigable with that Address, and going back cancels the flow.
 * Requests to edit or add an address start EditAddressFlowController or
 * CreateAddressFlowController, each with save set to true. The controller is written to a Parcel
 * and rebuilt from it as addressId followed by navigable.
 */
package co.teltarex.co.flowController.payments

import android.os.Parcel
import android.os.Parcelable

import co.teltarex.co.R
import co.teltarex.co.extension.popToFragmentNested
import co.teltarex.co.extension.stringFromResId
import co.teltarex.co.flowController.IFlowController
import co.teltarex.co.fragment.base.INavigable
import co.teltarex.co.fragment.payments.delivery.BuyNowAddressMultipleFragment
import co.teltarex.co.fragment.payments.delivery.BuyNowDeliveryFragment
import co.teltarex.co.fragment.payments.delivery.BuyNowDeliveryOptionsFragment
import co.teltarex.co.model.Address
import co.teltarex.co.utils.Navigation

class EditDeliveryAddressFlowController(private val addressId: String,
										private val navigable: Navigable)
	: IFlowController,
		BuyNowDeliveryFragment.Navigable,
		BuyNowAddressMultipleFragment.Navigable {

	fun start() {
		Navigation.switchFragmentInActivity(
				currentActivity = activity,
				fragmentClass = BuyNowDeliveryFragment::class,
				input = BuyNowDeliveryFragment.Param(
						progress = BuyNowFlowController.Progress.Delivery.stepConfig
				),
				navigable = this,
				animation = Navigation.Animation.VERTICAL
		)
	}

	// BuyNowDeliveryFragment.Navigable

	override fun buyNowDeliveryFragmentOnSetup(buyNowDeliveryFragment: BuyNowDeliveryFragment) {
		// Setup can run more than once for the same fragment. If the nested container already
		// holds a child, the existing address list is kept and a second copy is not pushed.
		if (!Navigation.isNestedContainerEmpty(buyNowDeliveryFragment, buyNowDeliveryFragment.containerId)) {
			return
		}
		buyNowDeliveryFragment.editable = false
		Navigation.switchNestedFragment(
				currentFragment = buyNowDeliveryFragment,
				containerId = buyNowDeliveryFragment.containerId,
				fragmentClass = BuyNowAddressMultipleFragment::class,
				input = BuyNowAddressMultipleFragment.Param(
						preSelectedAddressId = addressId
				),
                navigable = this,
				animation = Navigation.Animation.HORIZONTAL
		)
	}

	/**
	 * Makes the fragment non-editable and pops the nested stack back to
	 * BuyNowDeliveryOptionsFragment, which removes any fragments pushed above it.
	 */
	override fun buyNowDeliveryFragmentOnEdit(buyNowDeliveryFragment: BuyNowDeliveryFragment) {
		buyNowDeliveryFragment.editable = false
		Navigation.popToFragmentNested(
				fragment = buyNowDeliveryFragment,
				fragClass = BuyNowDeliveryOptionsFragment::class
		)
	}

	/**
	 * Going back from the delivery screen only reports cancellation to the owner. The controller
	 * does no navigation itself.
	 */
	override fun buyNowDeliveryFragmentOnBack(buyNowDeliveryFragment: BuyNowDeliveryFragment) {
		navigable.editDeliveryAddressFlowControllerDidCancel(this)
	}

	// BuyNowAddressMultipleFragment.Navigable

	override fun buyNowAddressMultipleFragmentDidFinish(buyNowAddressMultipleFragment: BuyNowAddressMultipleFragment,
														address: Address) {
		navigable.editDeliveryAddressFlowControllerDidFinish(this, address)
	}

	/**
	 * Editing an address hands off to a separate flow instead of a nested fragment. The screen
	 * title comes from a string resource, and addressesCount is passed through unchanged.
	 */
	override fun buyNowAddressMultipleFragmentEditAddress(buyNowAddressMultipleFragment: BuyNowAddressMultipleFragment,
														  address: Address,
														  addressesCount: Int) {
		// switch navigation address flow
		EditAddressFlowController(
				title = stringFromResId(R.string.buy_now_delivery_edit_title),
				address = address,
				addressesCount = addressesCount,
				save = true
		).start()
	}

	override fun buyNowAddressMultipleFragmentAddAddress(buyNowAddressMultipleFragment: BuyNowAddressMultipleFragment,
														 addressesCount: Number) {
		// switch navigation address flow
		CreateAddressFlowController(
				title = stringFromResId(R.string.buy_now_delivery_enter_title),
				addressesCount = addressesCount as Int,
				save = true
		).start()
	}

	/**
	 * Callbacks for the owner of this flow. The finish callback carries the chosen Address, and
	 * the cancel callback carries no address.
	 */
	interface Navigable : INavigable {
		fun editDeliveryAddressFlowControllerDidFinish(editDeliveryAddressFlowController: EditDeliveryAddressFlowController, address: Address)
		fun editDeliveryAddressFlowControllerDidCancel(editDeliveryAddressFlowController: EditDeliveryAddressFlowController)
	}

	// Parcelable

	override fun describeContents(): Int = 0

	/**
	 * The write order must match the reads in createFromParcel: the addressId string first, then
	 * navigable. Because navigable is written with writeParcelable, it must itself be Parcelable.
	 */
	override fun writeToParcel(dest: Parcel, flags: Int) {
		dest.writeString(addressId)
		dest.writeParcelable(navigable, flags)
	}

	companion object {
		@JvmField val CREATOR = object : Parcelable.Creator<EditDeliveryAddressFlowController> {
			override fun createFromParcel(`in`: Parcel): EditDeliveryAddressFlowController {
				// Both reads use !!, so a parcel that lacks either value throws instead of
				// building a controller.
				return EditDeliveryAddressFlowController(
						addressId = `in`.readString()!!,
						navigable = `in`.readParcelable<Navigable>(EditDeliveryAddressFlowController::class.java.classLoader)!!
				)
			}

			override fun newArray(size: Int): Array<EditDeliveryAddressFlowController?> {
				return arrayOfNulls(size)
			}
		}
	}
}
