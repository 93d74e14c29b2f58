/*
 * Base holder for one card row: it looks up the image, the two description labels, the title and
 * the favourite icon once from the inflated layout, and subclasses fill them for one model type in
 * set. The loading flag turns the same card into a placeholder by tinting the image and text
 * backgrounds and by running any shimmer wrappers around them.
 */
package co.teltarex.co.view.entities.box

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import co.teltarex.co.R
import co.teltarex.co.adapter.base.ModelAdapterViews
import co.teltarex.co.extension.colorFromAttrId
import co.teltarex.co.extension.visibleOrGone
import co.teltarex.co.model.interfaces.IHasId
import com.google.android.material.card.MaterialCardView
import io.supercharge.shimmerlayout.ShimmerLayout

abstract class EntityBox<M: IHasId>(val view: View) : ModelAdapterViews.ILoadableModelAdapterView {

    val container: ConstraintLayout = view.findViewById(R.id.container)
    val imageContainer: MaterialCardView = view.findViewById(R.id.imageContainer)
    val image: ImageView = view.findViewById(R.id.riImage)
    val leftDescription: TextView = view.findViewById(R.id.tvCategory)
    val rightDescription: TextView = view.findViewById(R.id.tvItemPrice)
    val name: TextView = view.findViewById(R.id.tvItemTitle)
    val favoriteButton: ImageView = view.findViewById(R.id.ivFavorite)

    fun visibleOrGone(visibility: Boolean) {
        view.visibleOrGone(visibility)
    }

    fun setClickable(onClick: () -> Unit) {
        view.setOnClickListener { onClick() }
    }

    override var isLoading = false
        set(value) {
            field = value
            // Loading paints the secondary background colour. Clearing it uses 0, which is fully
            // transparent, so the placeholder fill goes away.
            val color = if (value) R.attr.bgColorSecondary.colorFromAttrId() else 0
            image.setBackgroundColor(color)
            leftDescription.setBackgroundColor(color)
            name.setBackgroundColor(color)
            // A view whose direct parent is not a ShimmerLayout gives null from the safe cast, and
            // the call on it is skipped. rightDescription is not part of this placeholder.
            arrayOf(
                    image.parent as? ShimmerLayout,
                    leftDescription.parent as? ShimmerLayout,
                    name.parent as? ShimmerLayout
            ).forEach { if (value) it?.startShimmerAnimation() else it?.stopShimmerAnimation() }
        }

    abstract fun set(model: M)
}
