/*
 * A shimmer layout holding an image pager and its page indicator, filled from image URLs. The Item
 * and Deal overloads both pass URLs to the list overload, which builds a new pager adapter on
 * every call. The Item overload also shows or hides a sold overlay.
 */
package co.teltarex.co.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import androidx.viewpager.widget.ViewPager
import co.teltarex.co.R
import co.teltarex.co.adapter.ImageUrlPagerAdapter
import co.teltarex.co.extension.visibleOrGone
import co.teltarex.co.extension.visibleOrInvisible
import co.teltarex.co.model.Deal
import co.teltarex.co.model.Item
import io.supercharge.shimmerlayout.ShimmerLayout
import net.alexandroid.utils.indicators.IndicatorsView

class MediumImageGalleryView : ShimmerLayout {

    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        init()
    }

    private lateinit var inflatedView: View

    private fun init() {
        inflatedView = View.inflate(context, R.layout.view_medium_image_gallery, this)
    }

    fun setup(
        item: Item,
        onImageClicked: (position: Int) -> Unit
    ) {
        setup(item.images, onImageClicked)
        
        // Show/hide the item as sold
        findViewById<FrameLayout>(R.id.soldBlur)
            .visibleOrInvisible(item.isSold)
    }

    fun setup(
        deal: Deal,
        onImageClicked: (position: Int) -> Unit
    ) {
        setup(listOf(deal.imageUrl), onImageClicked)
    }

    fun setup(
        imageUrls: List<String>,
        onImageClicked: (position: Int) -> Unit
    ) {
        // Because a new adapter is built on each call, repeated setup calls replace the pages
        // rather than add to them.
        val adapter = ImageUrlPagerAdapter(context, onImageClick = onImageClicked)
        adapter.source.clear()
        adapter.source.addAll(imageUrls)
        findViewById<ViewPager>(R.id.vpImages).adapter = adapter
        // The indicator is attached and shown only for two or more URLs. With one URL or none, its
        // visibility stays as the layout or an earlier call left it.
        if (imageUrls.size > 1) {
            findViewById<IndicatorsView>(R.id.vpIndicator).setViewPager(
                findViewById(R.id.vpImages)
            )
            findViewById<IndicatorsView>(R.id.vpIndicator).visibleOrGone(true)
        }
    }
}
