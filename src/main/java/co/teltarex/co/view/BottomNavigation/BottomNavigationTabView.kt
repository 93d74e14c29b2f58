/*
 * A FrameLayout for one bottom-navigation tab: it inflates its layout, caches the plain icon,
 * circle icon and label views, and draws a Tab model into them. Assigning tab sets the icon, the
 * alert badge size and the text. tabSelected then recolors the icon and label from that tab's
 * selected or unselected color, so tab must be assigned first for the colors to show. setCount and
 * setAlert drive the tvCount badge, which is looked up by id on every call instead of being
 * cached.
 */
package co.teltarex.co.view.BottomNavigation

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import co.teltarex.co.R
import co.teltarex.co.extension.colorify
import co.teltarex.co.extension.getDp
import co.teltarex.co.extension.setHeight
import co.teltarex.co.extension.setImageUrl
import co.teltarex.co.extension.setRightMargin
import co.teltarex.co.extension.setWidth
import co.teltarex.co.extension.toMaxString
import co.teltarex.co.extension.visibleOrGone

/**
 * BottomNavigationTabView + Tab model
 */
class BottomNavigationTabView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0, defStyleRes: Int = 0
) : FrameLayout(context, attrs, defStyle, defStyleRes) {

    /** Model */
    var tab: Tab? = null
        set(value) {
            // Assigning null returns before storing, so the previous tab and everything already
            // drawn stay as they were.
            field = value ?: return

            // Icon by ResId
            if (null != value.iconResId) {
                // isCircle decides which ImageView receives the resource, and the visibleOrGone
                // calls below pass true to exactly one of the two views.
                if (value.isCircle) ivCircle.setImageResource(value.iconResId) else iv.setImageResource(value.iconResId)
                iv.visibleOrGone(!value.isCircle)
                ivCircle.visibleOrGone(value.isCircle)
            }
            // Icon by Circle image url
            if (null != value.url) {
                // This branch runs after the resource-id branch, so ivCircle ends up showing the
                // url; the public constructors set only one of iconResId and url.
                ivCircle.setImageUrl(value.url)
                ivCircle.visibleOrGone(true)
                iv.visibleOrGone(false)
            }

            // Alert
            findViewById<TextView>(R.id.tvCount).setWidth(value.alertSize.size)
            findViewById<TextView>(R.id.tvCount).setHeight(value.alertSize.size)
            findViewById<TextView>(R.id.tvCount).setRightMargin(value.alertSize.marginRight)

            // Text
            tv.text = value.text
        }

    /**
     * The private primary constructor means a Tab has exactly one icon source: either a resource
     * id with the caller's isCircle, or a url with isCircle forced to true.
     */
    class Tab private constructor(
        val text: String,
        val iconResId: Int?,
        val url: String?,
        val isCircle: Boolean,
        val selectedColor: Int,
        val unselectedColor: Int,
        /** [BottomNavigationTabView] 와 [androidx.viewpager.widget.ViewPager] 와 연결을 위해 사용. [null] 이면 아무렇지 않음. */
        val tabIndex: Int?,
        val alertSize: AlertSize
    ) {

        constructor(
            text: String, iconResId: Int, isCircle: Boolean, selectedColor: Int,
            unselectedColor: Int, tabIndex: Int?, alertSize: AlertSize = AlertSize.Default
        ) : this(
            text, iconResId, null,
            isCircle, selectedColor, unselectedColor, tabIndex, alertSize
        )

        constructor(
            text: String, url: String, selectedColor: Int,
            unselectedColor: Int, tabIndex: Int?, alertSize: AlertSize = AlertSize.Default
        ) : this(
            text, null, url,
            true, selectedColor, unselectedColor, tabIndex, alertSize
        )

        enum class AlertSize {
            Default, Small;

            val size get() = when (this) { Default -> getDp(16); Small -> getDp(8) }
            val marginRight get() = when (this) { Default -> getDp(0); Small -> getDp(4) }
        }
    }

    private val iv: ImageView
    private val ivCircle: ImageView
    private val tv: TextView

    init {
        // The layout must be inflated before the lookups below, because the three views are its
        // children.
        View.inflate(context, R.layout.layout_bottom_navigation_tab, this)
        iv = findViewById(R.id.ivBottomNavTab)
        ivCircle = findViewById(R.id.ivBottomNavTabCircle)
        tv = findViewById(R.id.tvBottomNavTab)
    }

    /**
     * The flag is stored even while tab is null, but colors are applied only when a tab exists, so
     * selecting before assigning tab leaves the colors unapplied until tabSelected is set again.
     */
    private var _selected = false
    var tabSelected: Boolean
        get() = _selected
        set(value) {
            _selected = value
            tab?.let {
                val selectedColor =
                    if (_selected) it.selectedColor else it.unselectedColor
                // Only the plain icon and the label are tinted; ivCircle keeps its own colors.
                iv.colorify(selectedColor)
                tv.setTextColor(selectedColor)
            }
        }

    fun setCount(count: Int) {
        // A count of 0 hides the badge, while any other value, negative numbers included, shows
        // it; the text is written in both cases.
        setAlert(count != 0)
        findViewById<TextView>(R.id.tvCount).text = count.toMaxString(9)
    }

    fun setAlert(visible: Boolean) {
        findViewById<TextView>(R.id.tvCount).visibleOrGone(visible)
    }
}
