/*
 * Address flow controller that adds one convenience constructor, which derives the set-default
 * option from the number of addresses.
 */
package co.teltarex.co.flowController.payments

import co.teltarex.co.model.Address

import kotlinx.android.parcel.Parcelize

@Parcelize
class EditAddressFlowController constructor(
    override val title: String?,
    override val address: Address,
    override val hasSetDefaultOption: Boolean,
    override val save: Boolean,
    override val navigable: Navigable? = null
) : AddressFlowController(title, address, hasSetDefaultOption, save, navigable) {
    /**
     * The default option is offered only when more than one address exists: a count of 2 gives
     * true, while 1 or 0 gives false.
     */
    constructor(
        title: String?,
        address: Address,
        addressesCount: Int,
        save: Boolean,
        navigable: Navigable? = null
    ) : this(title, address, addressesCount > 1, save, navigable)

    interface Navigable : AddressFlowController.Navigable
}
