/*
 * Fills a shared protection-screen layout with wallet-activation content and reports confirmation
 * to the host. setupUI runs the base setup first, then writes the image, title, three icon rows
 * and button label into views found by id, and hides a fourth row. onConfirm passes this fragment
 * to the Navigable host, which decides what follows.
 */
package co.teltarex.co.fragment.userProfile.wallet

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

class WalletActivateAccountFragment : ProtectionFragment<WalletActivateAccountFragment.Navigable, Unit>() {

    /**
     * Every lookup goes through view!!, so this must run only after the fragment's view exists;
     * before that it throws a NullPointerException.
     */
    override fun setupUI() {
        // Base setup runs first, so anything it writes to these same views is replaced by the
        // wallet values below.
        super.setupUI()

        view!!.findViewById<ImageView>(R.id.ivImage).setImageResource(R.drawable.ic_activate_account)

        view!!.findViewById<TextView>(R.id.tvTitle).text = R.string.wallet_activate_header.stringFromResId()

        // Rows share inner ids (ivIcon, tvHeader, tvDescription), so each row view is found first
        // to scope the search to that row; icons are tinted with the theme's primary text colour.
        view!!.findViewById<View>(R.id.vRow1).findViewById<ImageView>(R.id.ivIcon)
            .colorify(R.attr.textColorPrimary.colorFromAttrId())
        view!!.findViewById<View>(R.id.vRow1).findViewById<ImageView>(R.id.ivIcon)
            .setImageResource(R.drawable.ic_payments)
        view!!.findViewById<View>(R.id.vRow1).findViewById<TextView>(R.id.tvHeader).text =
            R.string.wallet_activate_row1_header.stringFromResId()
        view!!.findViewById<View>(R.id.vRow1).findViewById<TextView>(R.id.tvDescription).text =
            R.string.wallet_activate_row1_description.stringFromResId()

        view!!.findViewById<View>(R.id.vRow2).findViewById<ImageView>(R.id.ivIcon)
            .colorify(R.attr.textColorPrimary.colorFromAttrId())
        view!!.findViewById<View>(R.id.vRow2).findViewById<ImageView>(R.id.ivIcon)
            .setImageResource(R.drawable.ic_user)
        view!!.findViewById<View>(R.id.vRow2).findViewById<TextView>(R.id.tvHeader).text =
            R.string.wallet_activate_row2_header.stringFromResId()
        view!!.findViewById<View>(R.id.vRow2).findViewById<TextView>(R.id.tvDescription).text =
            R.string.wallet_activate_row2_description.stringFromResId()

        view!!.findViewById<View>(R.id.vRow3).findViewById<ImageView>(R.id.ivIcon)
            .colorify(R.attr.textColorPrimary.colorFromAttrId())
        view!!.findViewById<View>(R.id.vRow3).findViewById<ImageView>(R.id.ivIcon)
            .setImageResource(R.drawable.ic_referal_code)
        view!!.findViewById<View>(R.id.vRow3).findViewById<TextView>(R.id.tvHeader).text =
            R.string.wallet_activate_row3_header.stringFromResId()
        view!!.findViewById<View>(R.id.vRow3).findViewById<TextView>(R.id.tvDescription).text =
            R.string.wallet_activate_row3_description.stringFromResId()

        // The layout holds four rows but this screen fills three, so the fourth gets
        // visibleOrGone(false).
        view!!.findViewById<View>(R.id.vRow4).visibleOrGone(false)

        view!!.findViewById<Button>(R.id.button).text = R.string.wallet_activate_confirm.stringFromResId()
    }

    /**
     * Passes this fragment so the host knows which screen finished.
     */
    override fun onConfirm() {
        navigable.walletActivateAccountFragmentDidFinish(this)
    }

    interface Navigable : INavigable {
        fun walletActivateAccountFragmentDidFinish(walletActivateAccountFragment: WalletActivateAccountFragment)
    }
}
