/*
 * Fills the shared protection-screen layout from ProtectionFragment with seller-specific content.
 * It sets the title, then fills three rows, each with an icon tinted to the primary text colour, a
 * header and a description. It hides the fourth row and sets the button label. Confirming only
 * reports completion to the Navigable host, which decides what happens next.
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
import co.teltarex.co.extension.visibleOrGone
import co.teltarex.co.fragment.ProtectionFragment
import co.teltarex.co.fragment.base.INavigable

class SellerProtectionFragment : ProtectionFragment<SellerProtectionFragment.Navigable, Unit>() {
    interface Navigable : INavigable {
        fun sellerProtectionFragmentDidFinish(sellerProtectionFragment: SellerProtectionFragment)
    }

    /**
     * Init UI with fixed strings.
     */
    override fun setupUI() {
        super.setupUI()

        // view!! throws if this runs while the fragment has no view.
        view!!.findViewById<TextView>(R.id.tvTitle).text = stringFromResId(R.string.seller_protection_header)

        view!!.findViewById<View>(R.id.vRow1).findViewById<ImageView>(R.id.ivIcon).colorify(colorFromAttrId(R.attr.textColorPrimary))
        view!!.findViewById<View>(R.id.vRow1).findViewById<ImageView>(R.id.ivIcon).setImageResource(R.drawable.ic_payments)
        view!!.findViewById<View>(R.id.vRow1).findViewById<TextView>(R.id.tvHeader).text = stringFromResId(R.string.seller_protection_row1_header)
        view!!.findViewById<View>(R.id.vRow1).findViewById<TextView>(R.id.tvDescription).text = stringFromResId(R.string.seller_protection_row1_description)

        view!!.findViewById<View>(R.id.vRow2).findViewById<ImageView>(R.id.ivIcon).colorify(colorFromAttrId(R.attr.textColorPrimary))
        view!!.findViewById<View>(R.id.vRow2).findViewById<ImageView>(R.id.ivIcon).setImageResource(R.drawable.ic_password)
        view!!.findViewById<View>(R.id.vRow2).findViewById<TextView>(R.id.tvHeader).text = stringFromResId(R.string.seller_protection_row2_header)
        view!!.findViewById<View>(R.id.vRow2).findViewById<TextView>(R.id.tvDescription).text = stringFromResId(R.string.seller_protection_row2_description)

        view!!.findViewById<View>(R.id.vRow3).findViewById<ImageView>(R.id.ivIcon).colorify(colorFromAttrId(R.attr.textColorPrimary))
        view!!.findViewById<View>(R.id.vRow3).findViewById<ImageView>(R.id.ivIcon).setImageResource(R.drawable.ic_referal_code)
        view!!.findViewById<View>(R.id.vRow3).findViewById<TextView>(R.id.tvHeader).text = stringFromResId(R.string.seller_protection_row3_header)
        view!!.findViewById<View>(R.id.vRow3).findViewById<TextView>(R.id.tvDescription).text = stringFromResId(R.string.seller_protection_row3_description)

        // Only three rows are used for sellers, so the layout's fourth row is hidden.
        view!!.findViewById<View>(R.id.vRow4).visibleOrGone(false)

        view!!.findViewById<Button>(R.id.button).text = stringFromResId(R.string.got_it)
    }

    /**
     * The override does nothing but tell the host the screen is finished.
     */
    override fun onConfirm() {
        navigable.sellerProtectionFragmentDidFinish(this)
    }
}
