/*
 * Lets the user rate and review the offer passed in through Param, then sends the review to the
 * offer service. setupUI fills the header, item row, rating bar, text input and confirm button.
 * The rating-change callback and a final call keep the button enabled only while the rating is
 * non-zero. Tapping the button runs sendReview, which wraps the service call in startAsync. On a
 * successful response it marks the offer as reviewed, ends the async state, shows a toast and
 * reports completion to the navigable.
 */
package co.teltarex.co.fragment.trading.trading

import android.os.Parcelable
import android.widget.TextView
import co.teltarex.co.R
import co.teltarex.co.extension.dp
import co.teltarex.co.extension.stringFromResId
import co.teltarex.co.fragment.base.BaseFragment
import co.teltarex.co.fragment.base.INavigable
import co.teltarex.co.model.Offer
import co.teltarex.co.net.Service
import co.teltarex.co.net.abstract_.IOfferService
import co.teltarex.co.view.ActionBarParams
import co.teltarex.co.view.RatingBarView
import co.teltarex.co.view.entities.row.ItemEntityRow
import kotlinx.android.parcel.Parcelize
import kotlinx.android.synthetic.main.fragment_trading_review.*

class TradingReviewFragment : BaseFragment<TradingReviewFragment.Navigable, TradingReviewFragment.Param>() {

    // The host implements this and is called only after a review was accepted by the service.
    interface Navigable : INavigable {
        fun tradingReviewFragmentDidFinish(tradingReviewFragment: TradingReviewFragment)
    }

    @Parcelize
    data class Param(
        val offer: Offer
    ) : Parcelable

    override val actionBarParams = ActionBarParams(
        leftButton = ActionBarParams.Image.createClose(),
        hasBottomDivider = true
    )

    // The cast throws when param is null or of another type, so setupUI and sendReview both
    // require the fragment to have been given a Param.
    private val typedParam: Param
        get() {
            return param as Param
        }

    override fun setupUI() {
        super.setupUI()

        vHeader.findViewById<TextView>(R.id.tvHeader).text = stringFromResId(R.string.trading_review_title)
        vHeader.findViewById<TextView>(R.id.tvDescription).text = stringFromResId(R.string.trading_review_description)

        ItemEntityRow(vEntity).set(typedParam.offer.item)

        vRatingBar.set(RatingBarView.Size.Big)
        // Re-checks the confirm button on every rating change, so moving the rating to 0 disables
        // it at once.
        vRatingBar.onRatingChanged {
            updateConfirmButton()
        }
        vRatingBar.setInteractionEnabled(true)
        // Starting at 5 means the button is already enabled before the user touches the rating
        // bar.
        vRatingBar.rating = 5

        vInput.setMaxLength(limit)
        vInput.setMultiline(false, 200.dp)
        vInput.etInput.hint = stringFromResId(R.string.trading_review_hint)

        button.text = stringFromResId(R.string.trading_review_confirm)
        button.setOnClickListener {
            sendReview()
        }

        // Sets the initial button state after the starting rating is in place.
        updateConfirmButton()
    }

    private fun updateConfirmButton() {
        // A rating of 0 is the only value that blocks sending.
        button.isEnabled = vRatingBar.rating != 0
    }

    private fun sendReview() {
        startAsync {
            // The other user's id falls back to an empty string when the offer has none, and the
            // review text falls back to an empty string when the input is null.
            offerService.reviewOffer(
                typedParam.offer.id,
                typedParam.offer.otherUser?.id ?: "",
                vRatingBar.rating,
                vInput.etInput.text?.toString() ?: "",
                safeResponse {
                    // Sets the flag on the offer object held in param, so anything that holds the
                    // same Offer sees it as reviewed.
                    param?.offer?.isReviewed = true

                    finishAsync()
                    toast(stringFromResId(R.string.trading_review_added))

                    navigable.tradingReviewFragmentDidFinish(this)
                }
            )
        }
    }

    internal val offerService = Service.get(IOfferService::class.java)

    override val layoutResourceId: Int = R.layout.fragment_trading_review

    // Maximum number of characters vInput accepts, applied in setupUI.
    private val limit = 500

}
