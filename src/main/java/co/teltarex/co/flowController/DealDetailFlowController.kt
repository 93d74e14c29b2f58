/*
 * Shows a deal's detail screen, found by dealId, and routes its actions. Closing pops the screen,
 * and viewing images opens a gallery at the tapped index. A promo code from either the detail
 * screen or the gallery opens the same promo code screen through onPromoCode. Only dealId is
 * parceled, and a restored controller is rebuilt from it.
 */
package co.teltarex.co.flowController

import android.os.Parcel
import android.os.Parcelable

import co.teltarex.co.fragment.item.DealDetailFragment
import co.teltarex.co.fragment.item.DealPromoCodeFragment
import co.teltarex.co.fragment.item.DealSwipeGalleryFragment
import co.teltarex.co.model.Deal
import co.teltarex.co.utils.Navigation

class DealDetailFlowController(private val dealId: String): IFlowController, DealDetailFragment.Navigable, DealPromoCodeFragment.Navigable, DealSwipeGalleryFragment.Navigable, Parcelable{
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The only field written, so createFromParcel reads exactly one string back.
        parcel.writeString(dealId)
    }

    companion object {
        @JvmField val CREATOR = Creator()
    }

    class Creator: Parcelable.Creator<DealDetailFlowController> {
        override fun createFromParcel(source: Parcel): DealDetailFlowController{
            return DealDetailFlowController(source.readString())
        }

        override fun newArray(size: Int): Array<out DealDetailFlowController?> {
            return Array<DealDetailFlowController?>(size) { null }
        }

    }

    fun start() {
        // The detail fragment gets only the id, and this controller receives its callbacks.
        Navigation.switchFragmentInActivity(activity, DealDetailFragment::class, DealDetailFragment.Param(dealId), this)
    }

    // region DealDetailFragment.Navigable

    override fun dealDetailFragmentDidClose(dealDetailFragment: DealDetailFragment) {
        Navigation.pop(activity)
    }

    override fun dealDetailFragmentOnViewImages(dealDetailFragment: DealDetailFragment, deal: Deal, index: Int) {
        // The index picks which image the gallery opens on first.
        Navigation.switchFragmentInActivity(activity, DealSwipeGalleryFragment::class, DealSwipeGalleryFragment.Param(deal, index), this, Navigation.Animation.VERTICAL)
    }

    override fun dealDetailFragmentOnPromoCode(dealDetailFragment: DealDetailFragment, promoCode: String) {
        onPromoCode(promoCode)
    }

    //endregion

    // region DealPromoCodeFragment.Navigable

    override fun dealPromoCodeFragmentDidFinish(dealPromoCodeFragment: DealPromoCodeFragment) {
        Navigation.pop(activity)
    }

    //endregion

    // region DealSwipeGalleryFragment.Navigable

    override fun dealSwipeGalleryFragmentOnDealPromoCode(dealSwipeGalleryFragment: DealSwipeGalleryFragment, promoCode: String) {
        onPromoCode(promoCode)
    }

    //endregion

    private fun onPromoCode(promoCode: String) {
        Navigation.switchFragmentInActivity(activity, DealPromoCodeFragment::class, DealPromoCodeFragment.Param(promoCode), this, Navigation.Animation.VERTICAL)
    }
}
