/*
 * Shows one deal fetched by its id. The deal loads once the enter transition ends, then fills the
 * gallery, info rows, title, description, advertiser block and claim button, and passes taps to
 * the host's Navigable. The deal sits in a lateinit field, so setupUI and onResume check
 * isInitialized before using it. onResume reloads it with no overlay or shimmer. A deal with
 * deletedAt set closes the screen instead of being drawn.
 */
package co.teltarex.co.fragment.item

import android.content.Intent
import android.net.Uri
import android.os.Parcelable

import co.teltarex.co.R
import co.teltarex.co.extension.formattedDateFull
import co.teltarex.co.extension.parseDate
import co.teltarex.co.extension.setFont
import co.teltarex.co.extension.stringFromResId
import co.teltarex.co.extension.style
import co.teltarex.co.extension.visibleOrGone
import co.teltarex.co.fragment.base.BaseFragment
import co.teltarex.co.fragment.base.INavigable
import co.teltarex.co.model.Deal
import co.teltarex.co.net.Service
import co.teltarex.co.net.abstract_.IItemService
import co.teltarex.co.view.Widget
import co.teltarex.co.view.entities.row.AdvertiserEntityRow

import io.supercharge.shimmerlayout.ShimmerLayout

import kotlinx.android.parcel.Parcelize
import kotlinx.android.synthetic.main.fragment_deal_detail.*
import kotlinx.android.synthetic.main.fragment_deal_detail.view.*

class DealDetailFragment : BaseFragment<DealDetailFragment.Navigable, DealDetailFragment.Param>() {

    // Carries only the deal id, which getDeal reads through param!!, so the fragment must be
    // created with a Param.
    @Parcelize
    data class Param(val id: String) : Parcelable

    interface Navigable : INavigable {
        fun dealDetailFragmentOnViewImages(dealDetailFragment: DealDetailFragment, deal: Deal, index: Int)
        fun dealDetailFragmentOnPromoCode(dealDetailFragment: DealDetailFragment, promoCode: String)
        fun dealDetailFragmentDidClose(dealDetailFragment: DealDetailFragment)
    }

    override val layoutResourceId: Int
        get() = R.layout.fragment_deal_detail

    // These placeholders are the views that shimmer while a load started with shimmerLoading true
    // is running.
    override val shimmerLoadingViews: List<ShimmerLayout>
        get() = listOf(vGallery, slTitle, vDescription.slDescription)

    override fun onEnterTransitionAnimationEnd() {
        super.onEnterTransitionAnimationEnd()
        // Fetches only while no deal is held, so the first load waits for the transition to
        // finish.
        if (!this::deal.isInitialized) getDeal()
    }

    override val nonSignedUserAccessAllowed: Boolean
        get() = true

    // This can run before the fetch returns; in that case the screen is filled later by getDeal's
    // callback.
    override fun setupUI() {
        if (this::deal.isInitialized) {
            setupScreen()
        }
    }

    override fun onResume() {
        super.onResume()
        // Refresh silently when the deal has already been loaded
        if (this::deal.isInitialized) {
            getDeal(false, false)
        }
    }

    // The defaults give the first load a shimmer with no overlay; onResume passes false, false so
    // its refresh shows no loading state.
    private fun getDeal(overlayLoading: Boolean = false, shimmerLoading: Boolean = true) {
        startAsync(overlayLoading, shimmerLoading) {
            itemService.getDeal(param!!.id, safeResponse<Deal> {
                deal = it
                // The deal is stored even when the fragment is not active, so a later setupUI or
                // onResume can draw it; finishAsync runs either way.
                if (isActive) setupScreen()
                finishAsync()
            })
        }
    }

    private lateinit var deal: Deal
    private val itemService: IItemService by lazy {
        Service.get(IItemService::class.java)
    }

    internal fun setupScreen() {
        // Returns before any setup step, so a deleted deal's views are never filled.
        if (deal.deletedAt != null) {
            toast(R.string.deal_deleted.stringFromResId())
            navigable.dealDetailFragmentDidClose(this)
            return
        }
        setupImages()
        setupInfo()
        setupProvider()
        setupButton()
    }

    private fun setupImages() {
        vGallery.setup(deal) {
            // Any tap on the gallery opens the image viewer at index 0.
            navigable.dealDetailFragmentOnViewImages(this, deal, 0)
        }
    }

    private fun setupInfo() {
        vInfo.vHeader.tvHeader.text = R.string.deal_detail_about_header.stringFromResId()
        vInfo.vFirstContainer.ivTypeIcon.setImageResource(R.drawable.ic_uploaded_date)
        vInfo.vFirstContainer.tvType.text = R.string.deal_detail_end_date.stringFromResId()
        // A null endDate gives null text through the safe calls.
        vInfo.vFirstContainer.tvValue.text = deal.endDate?.parseDate()?.formattedDateFull()

        vInfo.vSecondContainer.ivTypeIcon.setImageResource(R.drawable.ic_location)
        vInfo.vSecondContainer.tvType.text = R.string.deal_detail_location.stringFromResId()
        vInfo.vSecondContainer.tvValue.text = deal.locationName

        // A deal uses only two info rows, so the third row is hidden.
        vInfo.vThirdContainer.visibleOrGone(false)

        tvTitle.text = deal.name
        tvTitle.setFont(R.font.sofia_pro_semibold)

        vDescription.text = deal.description
    }

    private fun setupProvider() {
        AdvertiserEntityRow(vProvider).set(deal.advertiser)
        vProvider.visibleOrGone(true)
        vProvider.tvSellerInfoTitle.text = R.string.deal_detail_provider_header.stringFromResId()
        vProvider.vRating.visibleOrGone(false)
        vProvider.bMessage.text = R.string.deal_detail_provider_contact.stringFromResId()
        vProvider.bMessage.setOnClickListener {
            // SENDTO with a bare mailto URI limits handlers to email apps; the recipient and a
            // subject built from the deal name travel as extras.
            val intent = Intent(Intent.ACTION_SENDTO).apply {
                data = Uri.parse("mailto:")
                putExtra(Intent.EXTRA_EMAIL, arrayOf("contact@company.example"))
                putExtra(Intent.EXTRA_SUBJECT, "Enquiry: ${deal.name}")
            }
            requireActivity().startActivity(intent)
        }
    }

    private fun setupButton() {
        vButton.visibleOrGone(true)
        vButton.button.style(Widget.Paperclip.Button::positive)
        vButton.button.text = R.string.deal_detail_claim.stringFromResId()
        vButton.button.setOnClickListener {
            // A promo code takes precedence; only when it is null is the affiliate URL opened.
            if (deal.affiliateCode != null) navigable.dealDetailFragmentOnPromoCode(this, deal.affiliateCode!!)
            else navigable.openUrl(deal.affiliateUrl)
        }
    }
}
