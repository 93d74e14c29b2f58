/*
 * Shows a photo held in an image cache so the user can accept it or go back. The Param carries the
 * cache key, an optional progress pair for the toolbar, the confirm button label and an optional
 * hint. setupUI fills the buttons, wires their clicks, then sets the hint bubble, the photo and
 * the toolbar, in that order. Confirming hands the cache key to the Navigable host.
 */
package co.teltarex.co.fragment.camera

import android.os.Parcelable
import android.view.View
import android.widget.Button
import android.widget.ImageView

import co.teltarex.co.R
import co.teltarex.co.extension.setCachedImage
import co.teltarex.co.extension.stringFromResId
import co.teltarex.co.extension.visibleOrGone
import co.teltarex.co.fragment.base.BaseFragment
import co.teltarex.co.fragment.base.INavigable
import co.teltarex.co.utils.Navigation
import co.teltarex.co.view.ActionBarParams
import co.teltarex.co.view.HintBubbleView
import kotlinx.android.parcel.Parcelize

class ConfirmPhotoFragment : BaseFragment<ConfirmPhotoFragment.Navigable, ConfirmPhotoFragment.Param>() {

    interface Navigable: INavigable {
        /**
         * This fragment always passes a one-element list holding Param.cachedKey.
         */
        fun confirmPhotoFragmentDidFinish(confirmPhotoFragment: ConfirmPhotoFragment, cacheKeys: List<String>)
    }

    @Parcelize
    data class Param(
        val cachedKey: String,
        val progress: Pair<Int, Int>?,
        val confirm: String,
        val hint: String?
    ): Parcelable

    override val nonSignedUserAccessAllowed = true

    /**
     * setupActionBar assigns progress again from param before these params reach the toolbar.
     */
    override val actionBarParams = ActionBarParams(
        leftButton = null,
        rightButton = ActionBarParams.Image.createClose(),
        centerText = ActionBarParams.Text(stringFromResId(R.string.get_images_photo_confirm)),
        progress = param?.progress
    )

    override val layoutResourceId = R.layout.fragment_confirm_photo

    override fun setupUI() {
        super.setupUI()
        setupButtons()
        setupOnClickListeners()
        setupBubble()
        setupPhoto()
        setupActionBar()
    }

    private fun setupActionBar() {
        // The shared actionBarParams object is changed in place and then passed to updateToolbar.
        actionBarParams.apply {
            progress = param?.progress
            baseActivity.updateToolbar(this)
        }
    }

    private fun setupButtons() {
        requireView().findViewById<View>(R.id.bottom).findViewById<Button>(R.id.bLeft).text =
            stringFromResId(R.string.add_item_photo_confirmation_left_button)
        // The right label comes from Param.confirm, so this throws if no Param is set.
        requireView().findViewById<View>(R.id.bottom).findViewById<Button>(R.id.bRight).text = param!!.confirm
    }

    private fun setupBubble() {
        requireView().findViewById<HintBubbleView>(R.id.vHint).text = param?.hint ?: ""
        // Visibility is decided from the same nullable hint, while the text above falls back to an
        // empty string.
        requireView().findViewById<HintBubbleView>(R.id.vHint).visibleOrGone(param?.hint)
    }

    private fun setupOnClickListeners() {
        requireView().findViewById<View>(R.id.bottom).findViewById<Button>(R.id.bLeft).setOnClickListener {
            // Going back reports no cache key to the host.
            Navigation.pop(baseActivity)
        }
        requireView().findViewById<View>(R.id.bottom).findViewById<Button>(R.id.bRight).setOnClickListener {
            navigable.confirmPhotoFragmentDidFinish(this, listOf(param!!.cachedKey))
        }
    }

    private fun setupPhoto() {
        // cachedKey is non-null, so the !! only fails when param itself is missing.
        requireView().findViewById<ImageView>(R.id.ivPhoto).setCachedImage(param?.cachedKey!!)
    }

}
