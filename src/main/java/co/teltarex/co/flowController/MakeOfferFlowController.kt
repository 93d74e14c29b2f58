/*
 * Runs the step-by-step offer flow for one item, from a first screen where the user picks cash,
 * cash and items, or an item swap, to a shared confirm screen. The controller passes itself as the
 * navigable to every screen it opens, and each screen calls back into it to move forward or to
 * close. The chosen offer type is the only state that changes; it is set on the first screen and
 * read later to pick the next screen and the step numbers. Each screen gets a pair whose first
 * value grows along the path and whose second value is that path's length. The companion Parceler
 * writes both the item and the offer type, so a restored controller resumes the same branch.
 */
package co.teltarex.co.flowController

import android.os.Parcel

import co.teltarex.co.extension.getPreviousOfFirstOccurrenceOf
import co.teltarex.co.extension.popToFragment
import co.teltarex.co.extension.toEnum
import co.teltarex.co.fragment.trading.offers.MakeOfferCashFragment
import co.teltarex.co.fragment.trading.offers.MakeOfferConfirmFragment
import co.teltarex.co.fragment.trading.offers.MakeOfferFragment
import co.teltarex.co.fragment.trading.offers.MakeOfferPickItemsFragment
import co.teltarex.co.model.Item
import co.teltarex.co.utils.Navigation

import kotlinx.parcelize.Parceler
import kotlinx.android.parcel.Parcelize

/**
 * Parcelize on its own would keep only the constructor's item, so the companion Parceler is what
 * carries offerType across a parcel round trip.
 */
@Parcelize
class MakeOfferFlowController(private val item: Item) : IFlowController, MakeOfferFragment.Navigable,
        MakeOfferCashFragment.Navigable, MakeOfferPickItemsFragment.Navigable, MakeOfferConfirmFragment.Navigable {

    /**
     * The ordinals are written to the parcel, so reordering these constants changes how a stored
     * value is read back.
     */
    enum class OfferType {
        Cash,
        CashAndItems,
        Items
    }

    /**
     * Stays null until the user picks a branch on the first screen, or after a restore that read
     * -1.
     */
    private var offerType: OfferType? = null

    /**
     * Must run before any callback, since every later screen is opened from this first one (step 1
     * of 4).
     */
    fun start() {
        Navigation.switchFragmentInActivity(
                activity,
                MakeOfferFragment::class,
                MakeOfferFragment.Param(item, 1 to 4),
                this,
                Navigation.Animation.VERTICAL
        )
    }

    // MakeOfferFragment.Navigable

    override fun makeOfferFragmentDidSelectCashOffer(fragment: MakeOfferFragment) {
        // Set before navigating so that the cash screen's confirm callback sends the user straight
        // to confirmation.
        offerType = OfferType.Cash
        Navigation.switchFragmentInActivity(
                activity,
                MakeOfferCashFragment::class,
                MakeOfferCashFragment.Param(item, 2 to 3),
                this
        )
    }

    /**
     * The cash screen is step 2 of 4 here, because item picking follows it.
     */
    override fun makeOfferFragmentDidSelectCashAndItems(fragment: MakeOfferFragment) {
        offerType = OfferType.CashAndItems
        Navigation.switchFragmentInActivity(
                activity,
                MakeOfferCashFragment::class,
                MakeOfferCashFragment.Param(item, 2 to 4),
                this
        )
    }

    /**
     * The null cash tells the pick-items screen that no amount was entered on this path.
     */
    override fun makeOfferFragmentDidSelectItemSwap(fragment: MakeOfferFragment) {
        offerType = OfferType.Items
        Navigation.switchFragmentInActivity(
                activity,
                MakeOfferPickItemsFragment::class,
                MakeOfferPickItemsFragment.Param(item, 2 to 3, null),
                this
        )
    }

    override fun makeOfferFragmentDidClose(fragment: MakeOfferFragment) {
        close()
    }

    // MakeOfferCashFragment.Navigable

    override fun makeOfferCashFragmentDidConfirm(makeOfferCashFragment: MakeOfferCashFragment, cash: Float) {
        // On Cash, the amount goes straight to confirm with no items. On CashAndItems, it is
        // carried into item picking as step 3 of 4. Items throws because that path never opens the
        // cash screen. A null type does nothing.
        when (offerType) {
            OfferType.Cash ->
                confirmOffer(cash, null)
            OfferType.CashAndItems -> {
                Navigation.switchFragmentInActivity(
                        activity,
                        MakeOfferPickItemsFragment::class,
                        MakeOfferPickItemsFragment.Param(item, 3 to 4, cash),
                        this
                )
            }
            OfferType.Items ->
                throw Exception("not supported")
            null -> {}
        }
    }

    override fun makeOfferCashFragmentDidClose(makeOfferCashFragment: MakeOfferCashFragment) {
        close()
    }

    // MakeOfferPickItemsFragment.Navigable

    override fun makeOfferPickItemsFragmentDidConfirm(makeOfferPickItemsFragment: MakeOfferPickItemsFragment, items: List<Item>, cash: Float?) {
        // Cash is null on the item-swap path and holds the entered amount on the cash-and-items
        // path.
        confirmOffer(cash, items)
    }

    override fun makeOfferPickItemsFragmentDidClose(makeOfferPickItemsFragment: MakeOfferPickItemsFragment) {
        close()
    }

    // MakeOfferConfirmFragment.Navigable

    private fun confirmOffer(price: Float?, items: List<Item>?) {
        // Every path ends here. The cash-only and item-swap paths have three steps, the others four.
        val step = if (offerType == OfferType.Cash || offerType == OfferType.Items) 3 to 3 else 4 to 4
        // For example, CashAndItems gives 4 to 4, while Cash or Items gives 3 to 3.
        Navigation.switchFragmentInActivity(
                activity,
                MakeOfferConfirmFragment::class,
                MakeOfferConfirmFragment.Param(item, step, price, items),
                this
        )
    }

    override fun makeOfferConfirmFragmentDidClose(makeOfferConfirmFragment: MakeOfferConfirmFragment) {
        close()
    }

    // Other

    private fun close() {
        // Finds the fragment just below the first MakeOfferFragment and pops to it, which removes
        // every screen of this flow at once. If nothing is found, nothing is popped.
        val previousFragment = Navigation.getPreviousOfFirstOccurrenceOf(MakeOfferFragment::class, activity)
        if (previousFragment != null) {
            Navigation.popToFragment(previousFragment, activity)
        }
    }

    // Writes the item and the chosen offer type (-1 when none is chosen yet)
    companion object : Parceler<MakeOfferFlowController> {
        /**
         * The write order (item, then ordinal) must match the read order in create.
         */
        override fun MakeOfferFlowController.write(parcel: Parcel, flags: Int) {
            parcel.writeParcelable(item, flags)
            parcel.writeInt(offerType?.ordinal ?: -1)
        }

        override fun create(parcel: Parcel): MakeOfferFlowController {
            // The !! throws if the parcel holds no item.
            val item = parcel.readParcelable<Item>(Item::class.java.classLoader)!!
            val controller = MakeOfferFlowController(item)
            val offerTypeOrdinal = parcel.readInt()
            if (offerTypeOrdinal != -1) {
                controller.offerType = offerTypeOrdinal.toEnum(OfferType::class)
            }
            return controller
        }
    }

}
