/*
 * Lets the user reorder a row of photo slots by dragging them after a long press. A long press on
 * a non-empty slot starts a platform drag and hides that slot while keeping its space. As the
 * pointer crosses a neighbour's midpoint, the container's drag listener moves the dragged slot
 * among the row's children. When the drag ends, the listener shows the slot again and fires
 * didSwap. draggedView is the state shared between the long-press handler and the drag listener.
 */
package co.teltarex.co.view.addItem

import android.content.ClipData
import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.view.DragEvent
import android.view.View
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.core.view.children
import co.teltarex.co.R
import co.teltarex.co.extension.visibleOrInvisible
import co.teltarex.co.view.SquareImageView
import co.teltarex.co.view.UploadImageView

class AddItemPhotosView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyle: Int = 0,
        defStyleRes: Int = 0,
) : FrameLayout(context, attrs, defStyle, defStyleRes) {

    private lateinit var viewXs: List<Float>
    private var draggedView: UploadImageView? = null
    /**
     * Called at the end of every drag, whether or not any child was moved.
     */
    var didSwap: (() -> Unit)? = null

    /**
     * Rebuilt from vRoot on every read, so it reflects the current order after moves; every child
     * is cast, so a child of another type would throw.
     */
    val ivPhotos: List<UploadImageView>
        get() {
            val vRoot = findViewById<LinearLayout>(R.id.vRoot)
            return vRoot.children
                    .map { it as UploadImageView }
                    .toList()
        }

    init {
        inflate(context, R.layout.view_add_item_photos, this)
        setup()
    }

    private fun setup() {
        val vRoot = findViewById<LinearLayout>(R.id.vRoot)
        vRoot.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // Waits for a layout pass in which vRoot has a real size, then unregisters itself
                // so the child x positions are captured only once.
                if (vRoot.measuredWidth > 0 && vRoot.measuredHeight > 0) {
                    vRoot.viewTreeObserver.removeOnGlobalLayoutListener(this)
                    val vRoot = vRoot.findViewById<LinearLayout>(R.id.vRoot)
                    viewXs = vRoot.children.map { it.x }.toList()
                }
            }
        })
        setupDrag()
        setupDrop()
    }

    private fun setupDrag() {
        ivPhotos.forEach { setupDrag(it) }
    }

    private fun setupDrag(ivPhoto: UploadImageView) {
        // A long press on the inner image is forwarded to the slot, so both start the same drag.
        ivPhoto.findViewById<SquareImageView>(R.id.ivImage).setOnLongClickListener {
            ivPhoto.performLongClick()
        }
        ivPhoto.setOnLongClickListener {
            // Empty slots consume the press but start no drag, so draggedView stays unchanged.
            if (ivPhoto.isEmpty()) {
                return@setOnLongClickListener true
            }
            // The clip carries no data and the dragged view is passed as local state;
            // startDragAndDrop is used from API 24 and the deprecated startDrag below it.
            val data = ClipData.newPlainText("", "")
            val shadow = View.DragShadowBuilder(it)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                it.startDragAndDrop(data, shadow, it, 0)
            } else {
                @Suppress("DEPRECATION")
                it.startDrag(data, shadow, it, 0)
            }
            draggedView = ivPhoto
            // Invisible rather than gone, so the slot keeps its width in the row while its shadow
            // follows the pointer.
            draggedView?.rootView_2?.visibleOrInvisible(false)
            true
        }
    }

    private fun setupDrop() {
        setOnDragListener { _, event ->
            when (event.action) {
                DragEvent.ACTION_DRAG_ENDED -> {
                    draggedView?.rootView_2?.visibleOrInvisible(true)
                    draggedView = null
                    didSwap?.invoke()
                }
                DragEvent.ACTION_DRAG_LOCATION -> {
                    // Past the hovered slot's midpoint the dragged slot is passed as the left
                    // argument, otherwise as the right; switch_ only acts when its left argument
                    // sits at a lower index, so each half of a neighbour moves the dragged slot in
                    // one direction only.
                    overlappedView(event.x)?.let { overlappedView ->
                        val shouldPlaceOverlappingViewBeforeDraggedView =
                                event.x > (overlappedView.x + overlappedView.width / 2)
                        if (shouldPlaceOverlappingViewBeforeDraggedView) {
                            switch_(draggedView!!, overlappedView)
                        } else {
                            switch_(overlappedView, draggedView!!)
                        }
                    }
                }
            }
            // Returning true for every action, including drag start, keeps this listener receiving
            // location and end events.
            true
        }
    }

    private fun overlappedView(x: Float): UploadImageView? {
        val vRoot = findViewById<LinearLayout>(R.id.vRoot)
        // Returns the first child whose horizontal span strictly contains x, skipping children
        // whose rootView is not visible; a hit on a child that is not an UploadImageView gives
        // null.
        vRoot.children.filter { it.rootView.visibility == View.VISIBLE }.forEach { view ->
            if (x > view.x && x < view.x + view.width) {
                return view as? UploadImageView
            }
        }
        return null
    }

    // Moves the visible view to the other one's position; only when both hold an editable image
    private fun switch_(leftView: UploadImageView, rightView: UploadImageView) {
        // Example with children A, B, C while C is dragged: hovering left of B's midpoint calls
        // switch_(B, C), where 1 < 2 and B is visible, so C is removed and reinserted at 1, giving
        // A, C, B. Right of the midpoint calls switch_(C, B), where 2 < 1 fails and nothing moves.
        val isLeftViewEditable = leftView.isEditable && !leftView.isEmpty()
        val isRightViewEditable = rightView.isEditable && !rightView.isEmpty()
        if (isLeftViewEditable && isRightViewEditable) {
            val vRoot = findViewById<LinearLayout>(R.id.vRoot)
            val idxLeftView = vRoot.indexOfChild(leftView)
            val idxRightView = vRoot.indexOfChild(rightView)
            if (idxLeftView >= 0 && idxRightView >= 0 && idxLeftView < idxRightView) {
                // The hidden view is the dragged one, so the dragged slot is always the one moved.
                // On the right it goes to the left index. On the left it goes to the right index,
                // which after its removal places it just after the other view: dragging A over B
                // gives B, A, C.
                if (leftView.rootView_2.visibility == View.VISIBLE) {
                    findViewById<LinearLayout>(R.id.vRoot).removeView(rightView)
                    findViewById<LinearLayout>(R.id.vRoot).addView(rightView, idxLeftView)
                } else {
                    findViewById<LinearLayout>(R.id.vRoot).removeView(leftView)
                    findViewById<LinearLayout>(R.id.vRoot).addView(leftView, idxRightView)
                }
            }
        }
    }
}
