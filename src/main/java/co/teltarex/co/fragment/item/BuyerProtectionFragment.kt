/*
 * Fills a four-row buyer protection screen with texts and icons from resources, and tells the host
 * through Navigable when the screen is confirmed. setupUI looks up each row container in turn and
 * sets the same three child views (ivIcon, tvHeader, tvDescription) inside it. onConfirm hands
 * control to the host, which decides what comes next. The Unit parameter type means the screen
 * takes no input.
 */
package co.teltarex.co.fragment.item

import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import co.teltarex.co.R
import co.teltarex.co.extension.colorFromAttrId
import co.teltarex.co.extension.colorify
import co.teltarex.co.extension.stringFromResId
import co.teltarex.co.fragment.ProtectionFragment
import co.teltarex.co.fragment.base.INavigable

class BuyerProtectionFragment : ProtectionFragment<BuyerProtectionFragment.Navigable, Unit>() {

    /**
     * The host implements this to learn that the user has finished with the screen.
     */
    interface Navigable : INavigable {
        fun buyerProtectionFragmentDidFinish(buyerProtectionFragment: BuyerProtectionFragment)
    }

    override fun setupUI() {
        // The ProtectionFragment setup runs first and the texts below are set after it.
        // requireView() throws IllegalStateException when the fragment has no view, so setupUI
        // needs the view to exist.
        super.setupUI()

        requireView().findViewById<TextView>(R.id.tvTitle).apply {
            text = R.string.buyer_protection_header.stringFromResId()
        }

        // The lookups for ivIcon, tvHeader and tvDescription are scoped to this row, so every row
        // can reuse the same child ids without clashes.
        requireView().findViewById<View>(R.id.vRow1).apply {
            findViewById<ImageView>(R.id.ivIcon).let {
                // Only rows 1 and 4 pass their icon through colorify with the theme's
                // textColorPrimary. Rows 2 and 3 set the image without it.
                it.colorify(R.attr.textColorPrimary.colorFromAttrId())
                it.setImageResource(R.drawable.ic_payments)
            }

            findViewById<TextView>(R.id.tvHeader).apply {
                text = R.string.buyer_protection_row1_header.stringFromResId()
            }

            findViewById<TextView>(R.id.tvDescription).apply {
                text = R.string.buyer_protection_row1_description.stringFromResId()
            }
        }

        requireView().findViewById<View>(R.id.vRow2).apply {
            findViewById<ImageView>(R.id.ivIcon).apply {
                setImageResource(R.drawable.ic_delivery)
            }

            findViewById<TextView>(R.id.tvHeader).apply {
                text = R.string.buyer_protection_row2_header.stringFromResId()
            }

            findViewById<TextView>(R.id.tvDescription).apply {
                text = R.string.buyer_protection_row2_description.stringFromResId()
            }
        }

        requireView().findViewById<View>(R.id.vRow3).apply {
            findViewById<ImageView>(R.id.ivIcon).let {
                it.setImageResource(R.drawable.ic_money_guarantee)
            }

            findViewById<TextView>(R.id.tvHeader).apply {
                text = R.string.buyer_protection_row3_header.stringFromResId()
            }

            findViewById<TextView>(R.id.tvDescription).apply {
                text = R.string.buyer_protection_row3_description.stringFromResId()
            }
        }

        requireView().findViewById<View>(R.id.vRow4).apply {
            findViewById<ImageView>(R.id.ivIcon).let {
                it.colorify(R.attr.textColorPrimary.colorFromAttrId())
                it.setImageResource(R.drawable.ic_referal_code)
            }

            findViewById<TextView>(R.id.tvHeader).apply {
                text = R.string.buyer_protection_row4_header.stringFromResId()
            }

            findViewById<TextView>(R.id.tvDescription).apply {
                text = R.string.buyer_protection_row4_description.stringFromResId()
            }
        }

        // Only the label of the shared confirm button is set here, and no click listener is
        // attached in this class.
        requireView().findViewById<Button>(R.id.button).apply {
            text = R.string.got_it.stringFromResId()
        }
    }

    /**
     * Passes this fragment along so the host can tell which instance finished.
     */
    override fun onConfirm() {
        navigable.buyerProtectionFragmentDidFinish(this)
    }
}
