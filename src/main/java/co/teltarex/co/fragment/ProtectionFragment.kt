/*
 * Base class for screens that use the shared protection layout, with a close button on a
 * translucent action bar; subclasses supply onConfirm, which runs when the layout's button is
 * tapped.
 */
package co.teltarex.co.fragment

import android.widget.Button
import co.teltarex.co.R
import co.teltarex.co.fragment.base.BaseFragment
import co.teltarex.co.fragment.base.INavigable
import co.teltarex.co.view.ActionBarParams
import com.google.android.material.card.MaterialCardView

abstract class ProtectionFragment<TNavigable: INavigable, TParam>: BaseFragment<TNavigable, TParam>() {

    override val actionBarParams = ActionBarParams(null, rightButton = ActionBarParams.Image.createClose(), translucentActionBar = true)
    override val layoutResourceId = R.layout.fragment_protection

    override fun setupUI() {
        super.setupUI()

        // Elevation is flattened only when the button sits in a MaterialCardView.
        requireView().findViewById<Button>(R.id.button).setOnClickListener { onConfirm() }
        (requireView().findViewById<Button>(R.id.button).parent as? MaterialCardView)?.cardElevation = 0f
    }

    abstract fun onConfirm()
}
