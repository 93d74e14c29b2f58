/*
 * Shows one image slot with an action button and a delete icon, and switches between an empty
 * upload state and a filled edit state. The image comes from either url or cacheKey, and setting
 * one of them to a non-null value clears the other. Every state change goes through onUpdateView,
 * which restyles the child views and then fires onImageChanged. Taps on the button or the image go
 * to onUpload when no source is set and to onEdit otherwise.
 */
package co.teltarex.co.view

import android.content.Context
import android.util.AttributeSet
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import co.teltarex.co.R
import co.teltarex.co.extension.setCachedImage
import co.teltarex.co.extension.setImageUrl
import co.teltarex.co.extension.stringFromResId
import co.teltarex.co.extension.style
import co.teltarex.co.extension.visibleOrInvisible

class UploadImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0,
    defStyleRes: Int = 0
) : FrameLayout(context, attrs, defStyle, defStyleRes) {

    /**
     * Runs at the end of every refresh; it is still null during the refresh in init.
     */
    var onImageChanged: (() -> Unit)? = null
    var onUpload: (() -> Unit)? = null
    var onEdit: (() -> Unit)? = null
    var onDelete: (() -> Unit)? = null

    var isEditable = true
        set(value) {
            field = value
            onUpdateView()
        }

    var url: String? = null
        set(value) {
            field = value
            // Clearing cacheKey here does not refresh a second time, because url is already set
            // when the cacheKey setter checks it.
            if (value != null) {
                cacheKey = null
                ivImage.setImageUrl(value)
                onUpdateView()
            } else if (cacheKey == null) {
                onUpdateView()
            }
        }

    var cacheKey: String? = null
        set(value) {
            field = value
            if (value != null) {
                url = null
                ivImage.setCachedImage(value)
                onUpdateView()
            } else if (url == null) {
                onUpdateView()
            }
        }

    val rootView_2: LinearLayout
        get() = findViewById(R.id.vRoot) as LinearLayout

    /**
     * An empty string counts as empty here, but onAction and onUpdateView treat any non-null value
     * as an image.
     */
    fun isEmpty(): Boolean =
            url.isNullOrEmpty() && cacheKey.isNullOrEmpty()

    /**
     * Each getter runs findViewById on every access, so it only works after the inflate in init.
     */
    private val btnAction: Button get() = findViewById(R.id.btnAction) as Button
    private val ivImage: SquareImageView get() = findViewById(R.id.ivImage) as SquareImageView
    private val ivDelete: ImageView get() = findViewById(R.id.ivDelete) as ImageView
    private val ivImagePlaceholder: ImageView get() = findViewById(R.id.ivImagePlaceholder) as ImageView

    init {
        inflate(context, R.layout.view_upload_image, this)

        btnAction.setOnClickListener { onAction() }
        ivImage.setOnClickListener { onAction() }
        ivDelete.setOnClickListener { onDelete?.invoke() }

        onUpdateView()
    }

    private fun onAction() {
        (if (url == null && cacheKey == null) onUpload else onEdit)?.invoke()
    }

    private fun onUpdateView() {
        when {
            // With a source and isEditable false, the view is read-only: the button and delete
            // icon are hidden and the image ignores taps.
            url != null || cacheKey != null -> when {
                isEditable -> {
                    ivDelete.visibleOrInvisible(true) // delete icon
                    ivImagePlaceholder.visibleOrInvisible(false) // placeholder
                    btnAction.visibleOrInvisible(true) // edit button
                    btnAction.style(Widget.Paperclip.Button::tertiary)
                    btnAction.text = R.string.add_item_edit_photo.stringFromResId()
                    ivImage.isEnabled = true
                }
                else -> {
                    ivDelete.visibleOrInvisible(false) // delete icon
                    ivImagePlaceholder.visibleOrInvisible(false) // placeholder
                    btnAction.visibleOrInvisible(false) // edit button
                    ivImage.isEnabled = false
                }
            }
            else -> {
                ivDelete.visibleOrInvisible(false) // delete icon
                ivImagePlaceholder.visibleOrInvisible(true) // placeholder
                // Resource 0 clears the previous image so it does not stay behind the placeholder.
                ivImage.setImageResource(0)
                btnAction.visibleOrInvisible(true) // upload button
                btnAction.style(Widget.Paperclip.Button::primary)
                btnAction.text = R.string.add_item_upload_photo.stringFromResId()
                ivImage.isEnabled = true
            }
        }
        onImageChanged?.invoke()
    }
}
