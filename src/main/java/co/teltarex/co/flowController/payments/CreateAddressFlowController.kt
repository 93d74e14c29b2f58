/*
 * Starts an address flow that begins with no existing address, holding the title, whether the
 * set-default option applies and whether the result is saved. The three values and the optional
 * navigable are written to and rebuilt from a Parcel.
 */
package co.teltarex.co.flowController.payments

import android.os.Parcel
import android.os.Parcelable

open class CreateAddressFlowController(
    override val title: String?,
    override val hasSetDefaultOption: Boolean,
    override val save: Boolean,
    override val navigable: Navigable? = null
) : AddressFlowController(title, null, hasSetDefaultOption, save, navigable) {

    interface Navigable : AddressFlowController.Navigable

    /**
     * Derives hasSetDefaultOption from how many addresses exist: a count of 2 gives true, while 1
     * or 0 gives false.
     */
    constructor(
        title: String?,
        addressesCount: Int,
        save: Boolean,
        navigable: Navigable? = null
    ) : this(
        title = title,
        hasSetDefaultOption = addressesCount > 1,
        save = save,
        navigable = navigable
    )

    /**
     * The write order of title, the two flags and navigable must match the read order in
     * createFromParcel. Each flag is stored as 1 or 0 and read back as true for any non-zero
     * value.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(title)
        parcel.writeInt(if (hasSetDefaultOption) 1 else 0)
        parcel.writeInt(if (save) 1 else 0)
        parcel.writeParcelable(navigable, flags)
    }

    companion object {

        @JvmField
        val CREATOR = object : Parcelable.Creator<CreateAddressFlowController> {
            override fun createFromParcel(parcel: Parcel): CreateAddressFlowController {
                return CreateAddressFlowController(
                    title = parcel.readString(),
                    hasSetDefaultOption = parcel.readInt() != 0,
                    save = parcel.readInt() != 0,
                    navigable = parcel.readParcelable(CreateAddressFlowController::class.java
                        .classLoader)
                )
            }

            override fun newArray(size: Int): Array<CreateAddressFlowController?> {
                return arrayOfNulls(size)
            }
        }
    }
}
