/*
 * Shows a congratulation screen whose content comes entirely from subclasses: an image URL, a
 * header, a description and two or three named actions. setupUI pushes these into the inflated
 * layout in a fixed order: image, then texts, then buttons. A back press is routed to the
 * subclass's didClose.
 */
package co.teltarex.co.fragment

import co.teltarex.co.R
import co.teltarex.co.extension.setImageUrl
import co.teltarex.co.extension.visibleOrGone
import co.teltarex.co.fragment.base.BaseFragment
import co.teltarex.co.fragment.base.INavigable
import co.teltarex.co.model.NamedFun
import co.teltarex.co.view.ActionBarParams
import com.google.android.material.card.MaterialCardView
import kotlinx.android.synthetic.main.fragment_congratulation.view.*

abstract class CongratulationFragment<TNavigable : INavigable, TParam> : BaseFragment<TNavigable, TParam>() {
    override val layoutResourceId = R.layout.fragment_congratulation
    // Built lazily on first read, with no title and a close image.
    override val actionBarParams: ActionBarParams by lazy {
        ActionBarParams(null, ActionBarParams.Image.createClose())
    }

    abstract val imageUrl: String
    abstract val header: String
    abstract val description: String
    abstract val leftButton: NamedFun
    abstract val rightButton: NamedFun
    // Nullable; the center button's text and click handler are set only when this is non-null.
    abstract val centerButton: NamedFun?
    abstract fun didClose()

    // Calls super first, and every step after it uses requireView(), so it must run only once the
    // view exists.
    override fun setupUI() {
        super.setupUI()
        setupImage()
        setupTexts()
        setupButtons()
    }

    private fun setupImage() {
        requireView().ivImage.setImageUrl(imageUrl)
    }

    private fun setupTexts() {
        requireView().tvHeader.text = header
        requireView().tvDescription.text = description
    }

    private fun setupButtons() {
        // Visibility follows centerButton, so the button is shown or hidden before its text and
        // listener are set.
        requireView().btnCenter.visibleOrGone(centerButton)
        centerButton?.let { button ->
            requireView().btnCenter.text = button.name
            requireView().btnCenter.setOnClickListener { button.func() }
        }

        (requireView().buttonsContainer as? MaterialCardView)?.cardElevation = 0f
        // The click lambdas read leftButton and rightButton on each tap, so a subclass getter is
        // evaluated again on every click.
        requireView().buttonsContainer.bLeft.text = leftButton.name
        requireView().buttonsContainer.bLeft.setOnClickListener { leftButton.func() }

        requireView().buttonsContainer.bRight.text = rightButton.name
        requireView().buttonsContainer.bRight.setOnClickListener { rightButton.func() }
    }

    // Returning true consumes the back press, so any navigation away must happen inside didClose.
    override fun handleBackPress(): Boolean {
        didClose()
        return true
    }
}
