/*
 * Base holder for an entity row: it looks up the shared child views by fixed ids once, at
 * construction. Each is assigned to a non-null type, so any layout used with a subclass must
 * contain every one of these ids. Subclasses fill the views in set, and callers add row
 * visibility, a whole-row click, or a trailing arrow or menu icon.
 */
package co.teltarex.co.view.entities.row

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import co.teltarex.co.R
import co.teltarex.co.extension.getDp
import co.teltarex.co.extension.setRippleEffect
import co.teltarex.co.extension.visibleOrGone
import co.teltarex.co.model.interfaces.IHasId

import com.google.android.material.card.MaterialCardView

abstract class EntityRow<M : IHasId>(val view: View) {

    protected val name: TextView = view.findViewById(R.id.tvEntityName)
    protected val description: TextView = view.findViewById(R.id.tvEntityDescription)

    protected val circleImage: ImageView = view.findViewById(R.id.ivEntityCircleImage)
    protected val roundedImage: ImageView = view.findViewById(R.id.ivEntityRoundedImage)

    protected val tag: TextView = view.findViewById(R.id.tvEntityTag)
    protected val tagContainer: View = view.findViewById<MaterialCardView>(R.id.vEntityTag)

    protected val soldOverlay: View = view.findViewById<FrameLayout>(R.id.vEntitySold)
    protected val menu: ImageView = view.findViewById(R.id.ivThreeDots)

    protected val vDescription: View = view.findViewById<ConstraintLayout>(R.id.vEntityDescription)

    /**
     * Subclasses may ignore borderResId; the Address and Item rows use it as a background resource
     * when it is non-null.
     */
    abstract fun set(model: M, borderResId: Int? = null)

    fun visibleOrGone(visibility: Boolean) {
        view.visibleOrGone(visibility)
    }

    fun setClickable(onClick: () -> Unit) {
        view.setOnClickListener { onClick() }
    }

    /**
     * Turns the three-dot menu slot into a visible arrow, with no click listener attached.
     */
    fun setArrowRight() {
        menu.apply {
            visibleOrGone(true)
            setImageResource(R.drawable.ic_arrow_right)
            // For example, 10 dp converted to pixels gives 20 dp of start padding, 10 dp on top
            // and bottom and none at the end, which pushes the arrow toward the end edge.
            val dp = 10.getDp()
            setPadding(dp * 2, dp, 0, dp)
        }
    }

    /**
     * Keeps whatever icon the slot already shows and adds a ripple plus a click handler.
     */
    fun setMenu(onClick: () -> Unit) {
        menu.apply {
            visibleOrGone(true)
            setRippleEffect()
            setOnClickListener { onClick() }
        }
    }
}
