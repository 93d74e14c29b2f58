/*
 * Shows a promo code passed in through Param in a centered input field that the user cannot edit.
 * A copy button puts the code on the clipboard, and a confirm button ends the screen through
 * Navigable. setupUI restyles the shared header layout and fills the input. It then attaches both
 * click listeners, so the code is read from param again at click time. The action bar has no title
 * and a close image, and users who have not signed in may open the screen.
 */
package co.teltarex.co.fragment.item

import android.os.Parcel
import android.os.Parcelable
import android.util.TypedValue
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import co.teltarex.co.R
import co.teltarex.co.extension.setRightPadding
import co.teltarex.co.extension.stringFromResId
import co.teltarex.co.extension.visibleOrGone
import co.teltarex.co.fragment.base.BaseFragment
import co.teltarex.co.fragment.base.INavigable
import co.teltarex.co.utils.ShareUtils
import co.teltarex.co.view.ActionBarParams
import co.teltarex.co.view.input.InputView
import com.google.android.material.card.MaterialCardView

class DealPromoCodeFragment : BaseFragment<DealPromoCodeFragment.Navigable, DealPromoCodeFragment.Param>() {

    /**
     * writeToParcel and createFromParcel must handle the same fields in the same order. Here that
     * is only promoCode, which is non-null, so readString()!! gets back the value that was
     * written.
     */
    data class Param(val promoCode: String) : Parcelable {
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(promoCode)
        }

        /**
         * Returns 0 because the parcel holds no file descriptors.
         */
        override fun describeContents(): Int = 0

        companion object CREATOR : Parcelable.Creator<Param> {
            override fun createFromParcel(parcel: Parcel): Param {
                return Param(parcel.readString()!!)
            }

            override fun newArray(size: Int): Array<Param?> {
                return arrayOfNulls(size)
            }
        }
    }

    interface Navigable : INavigable {
        fun dealPromoCodeFragmentDidFinish(dealPromoCodeFragment: DealPromoCodeFragment)
    }

    override val actionBarParams: ActionBarParams = ActionBarParams(null, ActionBarParams.Image.createClose())
    override val layoutResourceId: Int = R.layout.fragment_deal_promo_code
    override val nonSignedUserAccessAllowed: Boolean = true

    override fun setupUI() {
        super.setupUI()

        val header = requireView().findViewById<View>(R.id.vHeader)

        header.findViewById<TextView>(R.id.tvHeader).apply {
            text = R.string.deal_promo_code_header.stringFromResId()
            // The header is sized and aligned here in code: 36sp for the title and 16sp for the
            // description, both aligned to the text start.
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 36.0f)
            textAlignment = View.TEXT_ALIGNMENT_TEXT_START
        }

        header.findViewById<TextView>(R.id.tvDescription).apply {
            text = R.string.deal_promo_code_description.stringFromResId()
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0f)
            textAlignment = View.TEXT_ALIGNMENT_TEXT_START
        }

        header.findViewById<FrameLayout>(R.id.vDivider).apply {
            visibleOrGone(false)
        }

        requireView().findViewById<InputView>(R.id.vInput).etInput.apply {
            textAlignment = View.TEXT_ALIGNMENT_CENTER
            // The field is disabled so the code cannot be edited. setText uses param?.promoCode,
            // which allows a missing param, while the copy listener below uses param!!.
            isEnabled = false
            setText(param?.promoCode)
            // The right padding is set to the start padding, so the centered code has equal space
            // on both sides.
            setRightPadding(paddingStart)
        }

        requireView().findViewById<Button>(R.id.btnCopy).apply {
            // Copies the code from param when the button is clicked, and passes this fragment and
            // a success message to ShareUtils.
            setOnClickListener { ShareUtils.copyToClipboard(param!!.promoCode, this@DealPromoCodeFragment, R.string.share_copy_text_success.stringFromResId()) }
        }

        requireView().findViewById<View>(R.id.vConfirm).apply {
            findViewById<Button>(R.id.button).apply {
                (parent as? MaterialCardView)?.cardElevation = 0.0f
                text = R.string.deal_promo_code_confirm.stringFromResId()
                setOnClickListener { navigable.dealPromoCodeFragmentDidFinish(this@DealPromoCodeFragment) }
            }
        }
    }

}
