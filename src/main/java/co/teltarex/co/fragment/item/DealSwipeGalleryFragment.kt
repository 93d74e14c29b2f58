/*
 * Shows a single deal's image through GalleryFragment and adds a DealActionDetailsView below it.
 * The view's action leads either to the promo code screen or to the deal's affiliate link. Param
 * hands the gallery a one-element URL list taken from the deal, plus an index.
 */
package co.teltarex.co.fragment.item

import android.os.Parcel
import android.os.Parcelable
import android.widget.LinearLayout
import co.teltarex.co.R
import co.teltarex.co.fragment.base.INavigable
import co.teltarex.co.model.Deal
import co.teltarex.co.view.DealActionDetailsView

class DealSwipeGalleryFragment : GalleryFragment<DealSwipeGalleryFragment.Navigable, DealSwipeGalleryFragment.Param>() {

    /**
     * In the parcel the deal comes first and the index second. createFromParcel reads them back in
     * that same order.
     */
    class Param(var deal: Deal, override val index: Int) : GalleryFragment.Param() {

        /**
         * The getter is evaluated on each access and always returns exactly one URL, the deal's
         * imageUrl.
         */
        override val urls: List<String> get() = listOf(deal.imageUrl)

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            deal.writeToParcel(parcel, 0)
            parcel.writeInt(index)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<Param> {
            override fun createFromParcel(parcel: Parcel): Param {
                return Param(Deal.CREATOR.createFromParcel(parcel), parcel.readInt())
            }

            override fun newArray(size: Int): Array<Param?> {
                return arrayOfNulls(size)
            }
        }
    }

    interface Navigable : INavigable {
        fun dealSwipeGalleryFragmentOnDealPromoCode(fragment: DealSwipeGalleryFragment, promoCode: String)
    }

    /**
     * Throws if the fragment has no param.
     */
    private val deal: Deal get() = param!!.deal
    private lateinit var vDealDetail: DealActionDetailsView

    override fun setupUI() {
        super.setupUI()

        // A new view is built and appended each time setupUI runs. If vLayout is missing, the view
        // is still set up but not attached.
        vDealDetail = DealActionDetailsView(requireContext())
        view?.findViewById<LinearLayout>(R.id.vLayout)?.addView(vDealDetail)

        // A deal with an affiliate code shows the promo code, otherwise its affiliate link is opened
        vDealDetail.setup(deal) {
            // affiliateCode is copied into a local value so that the null check smart-casts it.
            // The property read through the deal getter cannot be smart-cast.
            val affiliateCode = deal.affiliateCode
            if (affiliateCode != null) {
                navigable.dealSwipeGalleryFragmentOnDealPromoCode(this, affiliateCode)
            } else {
                navigable.openUrl(deal.affiliateUrl)
            }
        }
    }
}
