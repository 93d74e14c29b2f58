/*
 * Changes the address-creation flow for the wallet so that choosing an address opens
 * WalletAddressFullFragment, while still passing it BuyNowAddressFullFragment.Param. The four
 * constructor values are kept as overriding properties and are written to a Parcel. The Creator
 * reads them back in the same order and goes through the primary constructor.
 */
package co.teltarex.co.flowController

import android.os.Parcel
import android.os.Parcelable

import co.teltarex.co.flowController.payments.CreateAddressFlowController
import co.teltarex.co.fragment.payments.delivery.AddressFragment
import co.teltarex.co.fragment.payments.delivery.BuyNowAddressFullFragment
import co.teltarex.co.fragment.userProfile.wallet.WalletAddressFullFragment
import co.teltarex.co.model.Address
import co.teltarex.co.model.AddressSuggestion
import co.teltarex.co.utils.Navigation

class WalletCreateAddressFlowController(
    override val title: String?,
    override val hasSetDefaultOption: Boolean,
    override val save: Boolean,
    override val navigable: CreateAddressFlowController.Navigable? = null
) : CreateAddressFlowController(title, hasSetDefaultOption, save, navigable) {
    /**
     * The default-option flag comes from the address count: a count of 1 gives false and a count
     * of 2 gives true, so the option is offered only when more than one address exists.
     */
    constructor(
        title: String?,
        addressesCount: Int,
        save: Boolean,
        navigable: CreateAddressFlowController.Navigable? = null
    ) : this(
        title,
        addressesCount > 1,
        save,
        navigable
    )

    override fun switchFullAddress(
        addressFragment: AddressFragment,
        address: Address?,
        addressSuggestion: AddressSuggestion?
    ) {
        // The full-address screen is placed inside the address fragment's own container with
        // `this` as its navigable, so its callbacks come back to this controller.
        Navigation.switchNestedFragment(
            addressFragment,
            addressFragment.containerId,
            WalletAddressFullFragment::class,
            BuyNowAddressFullFragment.Param(
                addressSuggestion,
                address,
                hasSetDefaultOption
            ),
            this,
            Navigation.Animation.HORIZONTAL
        )
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // createFromParcel reads these values back in this order (title, the two flags as 1 or 0,
        // then navigable), so the two lists must change together.
        parcel.writeString(title)
        parcel.writeInt(if (hasSetDefaultOption) 1 else 0)
        parcel.writeInt(if (save) 1 else 0)
        parcel.writeParcelable(navigable, flags)
    }

    class Creator : Parcelable.Creator<WalletCreateAddressFlowController> {
        /**
         * Any non-zero int reads as true. The navigable may come back null, which the nullable
         * parameter accepts.
         */
        override fun createFromParcel(source: Parcel): WalletCreateAddressFlowController =
            WalletCreateAddressFlowController(
                source.readString(),
                source.readInt() != 0,
                source.readInt() != 0,
                source.readParcelable<CreateAddressFlowController.Navigable>(WalletCreateAddressFlowController::class.java.classLoader)
            )

        override fun newArray(size: Int): Array<WalletCreateAddressFlowController?> =
            arrayOfNulls(
                size
            )
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<WalletCreateAddressFlowController> = Creator()
    }
}
