/*
 * Hosts a set of pages in a ViewPager with a tab strip whose height and tab labels shrink as a
 * list page scrolls. onCreate builds the adapter through createPages, which asks the subclass's
 * createPage for each position. setupUI then attaches that adapter through setPages, which
 * inflates one custom view per tab and styles it by TabType. Scroll offsets flow from
 * onContentScroll to handleTabs, are turned into a 0–100 collapse percent, and go to
 * handleTabsPercent, which resizes the strip and rescales the labels. createPages must run before
 * setPages, or the pager gets a null adapter.
 */
package co.teltarex.co.fragment.base

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.TextView

import androidx.lifecycle.lifecycleScope

import co.teltarex.co.R
import co.teltarex.co.activity.base.BaseActivity
import co.teltarex.co.adapter.base.BaseFragmentPagerAdapter
import co.teltarex.co.extension.colorFromAttrId
import co.teltarex.co.extension.colorify
import co.teltarex.co.extension.dimensionInPxFromResId
import co.teltarex.co.extension.dp
import co.teltarex.co.extension.visibleOrGone

import com.google.android.material.tabs.TabLayout

import kotlinx.android.synthetic.main.fragment_base_view_pager.view.*

abstract class BaseViewPagerFragment<TNavigable : INavigable, TParam> : BaseFragment<TNavigable, TParam>() {

    // Only ENABLED subscribes list pages to scroll events. DISABLED_COLLAPSED opens the tabs fully
    // collapsed (100%), while DISABLED_EXPANDED takes setupTabs' else branch and reapplies the
    // last scrolledPercent.
    enum class TabScrollState {
        ENABLED,
        DISABLED_EXPANDED,
        DISABLED_COLLAPSED
    }

    // layoutResId is inflated as every tab's custom view, and scalable gates updateTabScales, so
    // SMALL and BIG tabs never shrink their contents.
    enum class TabType(val layoutResId: Int, val scalable: Boolean) {
        BASE(R.layout.layout_base_page_tab, true),
        ICON(R.layout.layout_base_page_tab_icon, true),
        SMALL(R.layout.layout_base_page_tab_small, false),
        BIG(R.layout.layout_base_page_tab_big, false),
    }

    // EXPANDED_UP_TO_3_TABS uses fixed mode for 1–3 tabs and scrollable mode from 4 tabs on.
    // CENTERED is scrollable with the strip's width set to wrap content.
    enum class TabAlignment {
        LEFT,
        CENTERED,
        EXPANDED_UP_TO_3_TABS
    }

    // Sizes both the adapter and the pages list.
    abstract val pageCount: Int
    // Restored from the saved bundle in onCreate and updated only by onPageChanged; the pager is
    // not moved to it here.
    var currentPageIndex = 0
        private set
    // When true, the subclass must call createPages itself before setPages runs, otherwise
    // pagerAdapter stays null.
    protected open val createPagesManually: Boolean = false
    // When true, the subclass must call setPages itself once the view exists, since it uses
    // requireView.
    protected open val setPagesManually: Boolean = false
    // Applied as the top margin of tabsLayout in setupTabs.
    protected open val tabsTopMarginPx: Int = 0
    open val tabScrollState: TabScrollState = TabScrollState.ENABLED
    protected open val tabType: TabType = TabType.BASE
    protected open val tabAlignment: TabAlignment = TabAlignment.EXPANDED_UP_TO_3_TABS
    protected open val tabsVisible = true
    protected open val swipeEnabled = true

    open fun onSwipeRefreshInvoked() {
    }

    // The strip height is interpolated between this height at 0% collapse and minimumTabHeight at
    // 100%.
    protected open val maximumTabHeight: Int by lazy { R.dimen.tab_layout_height.dimensionInPxFromResId() }
    protected open val minimumTabHeight: Int by lazy { R.dimen.tab_layout_height_single_line.dimensionInPxFromResId() }
    // Pixels per collapse percent. For example, heights of 72 and 48 px give 0.24 px per percent.
    private val onePercentOfTabHeight: Float get() = (maximumTabHeight - minimumTabHeight) / 100f
    open val onPageSelected: ((pageIndex: Int) -> Unit)? = null
    private var pagerAdapter: BaseFragmentPagerAdapter<BaseFragment<*, *>>? = null
    // Every page is resolved through the adapter, so createPages must have run, because a null
    // adapter makes the non-null cast fail.
    val pages: List<IPage> get() = (0 until pageCount).map { pagerAdapter?.instantiateItem(requireView().viewPager, it) as IPage }
    // The safe cast yields null when there is no adapter, which the toolbar and page-change code
    // tolerate.
    private val currentPage: IPage? get() = pagerAdapter?.instantiateItem(requireView().viewPager, currentPageIndex) as? IPage
    // Last applied collapse percent. setupTabs reuses it so rebuilt tabs keep their collapsed
    // state.
    internal var scrolledPercent = 0f

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        savedInstanceState?.also {
            currentPageIndex = it.getInt("currentPageIndex")
        }
        // Runs before the view exists; the adapter only stores the factory here, and pages are
        // created later when the pager asks for them.
        if (!createPagesManually) {
            createPages()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Pairs with the restore in onCreate under the same key.
        outState.putInt("currentPageIndex", currentPageIndex)
        super.onSaveInstanceState(outState)
    }

    override fun setupUI() {
        super.setupUI()
        with(requireView().viewPager) {
            // Keeps up to 10 pages on each side of the current one alive instead of destroying
            // them while swiping.
            offscreenPageLimit = 10
        }
        if (!setPagesManually) {
            setPages()
        }
        with(requireView().tabsLayout) {
            visibleOrGone(tabsVisible)
        }
    }

    // Asserts a non-null adapter and casts the page to BaseFragment, so it needs createPages to
    // have run.
    fun getPage(index: Int): BaseFragment<*, *> = pagerAdapter!!.instantiateItem(requireView().viewPager, index) as BaseFragment<*, *>

    abstract fun createPage(position: Int): IPage

    fun setPage(index: Int, smooth: Boolean = true) {
        // launchWhenResumed holds the call until the fragment is at least resumed, so requireView
        // does not fail when called early.
        lifecycleScope.launchWhenResumed {
            requireView().viewPager.setCurrentItem(index, smooth)
        }
    }

    protected open fun onContentScroll(y: Int) {
        handleTabs(y)
    }

    // The factory calls createPage for each position on demand, sets the page's index, and returns
    // its fragment to the adapter.
    protected fun createPages() {
        pagerAdapter = BaseFragmentPagerAdapter(childFragmentManager, pageCount) { i ->
            val page = createPage(i).apply {
                // Only list fragments expose onScrolled; each scroll event forwards its y offset
                // to onContentScroll and so to the tab collapse.
                if (tabScrollState == TabScrollState.ENABLED && pageParams.fragment is BaseListFragment<*, *, *, *>) {
                    (pageParams.fragment as BaseListFragment<*, *, *, *>).onScrolled?.plusAssign {
                        onContentScroll(it.y)
                    }
                }
                index = i
            }
            page.pageParams.fragment
        }
    }

    protected fun setPages() {
        // Guard so a repeated setupUI does not replace the adapter or rebuild the tabs.
        if (requireView().viewPager.adapter != null) {
            return
        }
        requireView().viewPager.adapter = pagerAdapter
        requireView().viewPager.swipeEnabled = swipeEnabled
        if (tabsVisible) {
            setupTabs(LayoutInflater.from(context))
        }
    }

    // The index is stored first because currentPage, updateTabToolbar and updateTabColors all read
    // it.
    fun onPageChanged(position: Int) {
        currentPageIndex = position
        onPageSelected?.invoke(currentPageIndex)
        currentPage?.run {
            pageParams?.fragment?.onThisAsPageSelected()
        }
        updateTabToolbar()
        updateTabColors()
    }

    private fun updateTabToolbar() {
        // The toolbar is replaced only when the page's params ask for it, using that page's
        // actionBarParams on the hosting BaseActivity.
        if (currentPage?.pageParams?.updateToolbar == true) {
            val myActivity = activity as BaseActivity<*, *>
            myActivity.updateToolbar((currentPage as BaseFragment<*, *>).actionBarParams)
        }
    }

    // Restyles every tab by selection according to tabType; BASE tabs get no per-selection
    // styling.
    private fun updateTabColors() {
        for (i in 0 until requireView().tabs.tabCount) {
            val tab = requireView().tabs.getTabAt(i)
            val customView = tab?.customView
            val isSelected = i == currentPageIndex
            when (tabType) {
                TabType.SMALL -> {
                    val tabMain = customView?.findViewById<View>(R.id.vMain)
                    // A selected SMALL tab gets the filled circular background, and the others get
                    // the stroked one.
                    val pointer = if (isSelected) R.drawable.bg_tertiary_circular else R.drawable.bg_stroked_circular
                    tabMain?.setBackgroundResource(pointer)
                    requireView().tabs.setSelectedTabIndicatorColor(R.attr.bgColorPrimary.colorFromAttrId())
                }
                TabType.BIG -> {
                    val tabContainer = customView?.findViewById<View>(R.id.tabContainer)
                    val backgroundColor = if (isSelected) R.attr.bgColorSecondary.colorFromAttrId() else Color.TRANSPARENT
                    // An unselected BIG tab is drawn at 30% opacity with a transparent background,
                    // and the divider under the tabs is hidden.
                    val alpha = if (isSelected) 1f else 0.3f
                    tabContainer?.setBackgroundColor(backgroundColor)
                    tabContainer?.setAlpha(alpha)
                    requireView().tabs.setSelectedTabIndicatorColor(R.attr.bgColorPrimary.colorFromAttrId())
                    requireView().vDivider.visibleOrGone(false)
                }
                TabType.ICON -> {
                    val icon = customView?.findViewById<ImageView>(R.id.ivTabIcon)
                    val colorIn = R.attr.colorComplementary.colorFromAttrId()
                    val colorOut = R.attr.colorComplementaryDark.colorFromAttrId()
                    icon?.colorify(if (isSelected) colorIn else colorOut)
                }
                TabType.BASE -> {
                }
            }
        }
    }

    // Copies texts and icon from each page's params. An empty description hides its view, and a
    // null image id sets resource 0.
    fun updateTabTexts() {
        for (i in 0 until (requireView().tabs?.tabCount ?: 0)) {
            val tab = requireView().tabs.getTabAt(i)
            val page = pages[i]
            val tabMain = tab?.customView?.findViewById<TextView>(R.id.tvTabMain)
            val tabDescription = tab?.customView?.findViewById<TextView>(R.id.tvTabDescription)
            val tabImage = tab?.customView?.findViewById<ImageView>(R.id.ivTabIcon)
            tabMain?.text = page.pageParams.tabMainText
            tabDescription?.visibleOrGone(page.pageParams.tabDescriptionText.isNotEmpty())
            tabDescription?.text = page.pageParams.tabDescriptionText
            tabImage?.setImageResource(page.pageParams.tabImageResId ?: 0)
        }
    }

    // factor is 1 at 0% collapse and 0 at 100%. At 50%, factor is 0.5, text scales to 0.925 and
    // icons to 0.8.
    private fun updateTabScales(scrolledUpPercent: Float) {
        if (!tabType.scalable) {
            return
        }
        val factor = (100 - scrolledUpPercent) / 100f
        val textScale = 0.85f + 0.15f * factor
        val iconScale = 0.6f + 0.4f * factor
        val translateY = 4.dp
        val translateYBase = 1.dp
        for (i in 0 until requireView().tabs.tabCount) {
            val tab = requireView().tabs.getTabAt(i)
            val tabMain = tab?.customView?.findViewById<TextView>(R.id.tvTabMain)
            val tabDescription = tab?.customView?.findViewById<TextView>(R.id.tvTabDescription)
            val tabImage = tab?.customView?.findViewById<ImageView>(R.id.ivTabIcon)
            tabMain?.scaleY = textScale
            tabDescription?.scaleY = textScale
            tabImage?.scaleY = iconScale
            tabMain?.scaleX = textScale
            tabDescription?.scaleX = textScale
            tabImage?.scaleX = iconScale
            // Unscaled view sizes; a missing view counts as zero
            val tdWidth = tabDescription?.width?.toFloat() ?: 0f
            val tmHeight = tabMain?.height?.toFloat() ?: 0f
            val tmWidth = tabMain?.width?.toFloat() ?: 0f
            val tdHeight = tabDescription?.height?.toFloat() ?: 0f
            // At factor 0, the main text moves left by (description width + 4dp) / 2 and the
            // description moves right by main width / 2 + 2dp. Their vertical offsets become 0 and
            // 1dp, down from half their heights at factor 1.
            val margins = tmWidth + tdWidth + translateY
            tabMain?.translationY = tmHeight * 0.5f * -1 * factor
            tabDescription?.translationY = translateYBase * (1 - factor) + (tdHeight * 0.5f * factor)
            tabMain?.translationX = (tmWidth * 0.5f - margins * 0.5f) * (1 - factor)
            tabDescription?.translationX = (-margins * 0.5f + tdWidth * 0.5f + tmWidth + translateY) * (1 - factor)
        }
    }

    private fun setupTabs(inflater: LayoutInflater?) {
        // Creates one tab per adapter page, so the tabCount used below is only valid after this
        // call.
        requireView().tabs.setupWithViewPager(requireView().viewPager)
        requireView().tabs.setSelectedTabIndicatorColor(R.attr.colorPrimary.colorFromAttrId())
        requireView().tabs.setBackgroundColor(R.attr.bgColorPrimary.colorFromAttrId())
        requireView().tabs.setFadingEdgeLength(0)
        requireView().tabs.visibility = View.VISIBLE
        when (tabAlignment) {
            TabAlignment.LEFT -> {
                requireView().tabs.tabMode = TabLayout.MODE_SCROLLABLE
            }
            TabAlignment.CENTERED -> {
                requireView().tabs.tabMode = TabLayout.MODE_SCROLLABLE
                requireView().tabs.layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT
            }
            TabAlignment.EXPANDED_UP_TO_3_TABS -> {
                // For example, 3 pages give fixed tabs and 4 give scrollable ones.
                requireView().tabs.tabMode = if (requireView().tabs.tabCount < 4) TabLayout.MODE_FIXED else TabLayout.MODE_SCROLLABLE
            }
        }
        requireView().tabs.setTabRippleColorResource(R.color.transparent)
        for (i in 0 until requireView().tabs.tabCount) {
            val tab = requireView().tabs.getTabAt(i)
            // Each tab gets its own inflated view from the TabType layout; a null root means no
            // layout params are inherited.
            val tabView = inflater?.inflate(tabType.layoutResId, null, false)
            tab?.customView = tabView
        }
        with(requireView().tabsLayout) {
            val params = layoutParams as ViewGroup.MarginLayoutParams
            params.topMargin = tabsTopMarginPx
            layoutParams = params
        }
        // Texts, colors and toolbar are applied once the custom views exist, because all three
        // look up views inside them.
        updateTabTexts()
        updateTabColors()
        updateTabToolbar()
        // This part is needed to handle what is the default scroll state
        when (tabScrollState) {
            TabScrollState.DISABLED_COLLAPSED -> requireView().tabs.afterMeasured {
                handleTabsPercent(100f)
            }
            else -> requireView().tabs.afterMeasured {
                handleTabsPercent(scrolledPercent)
            }
        }
    }

    // Runs the block once, as soon as the view has a non-zero measured size
    private inline fun <T : View> T.afterMeasured(crossinline block: T.() -> Unit) {
        // The listener removes itself before running the block, so later layouts do not run it
        // again.
        viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                if (measuredWidth > 0 && measuredHeight > 0) {
                    viewTreeObserver.removeOnGlobalLayoutListener(this)
                    block()
                }
            }
        })
    }

    internal fun handleTabsPercent(scrolledUpPercent: Float) {
        scrolledPercent = scrolledUpPercent
        // For example, heights of 72 and 48 px at 50% give 72 − 0.24 × 50 = 60 px.
        val newHeight = maximumTabHeight - onePercentOfTabHeight * scrolledUpPercent
        val layoutParams = requireView().tabs.layoutParams
        // Skips the relayout when the height is unchanged, except at 0%, which always reapplies
        // the scales (for example, on setup when the strip is already at full height).
        if (newHeight != layoutParams.height.toFloat() || scrolledUpPercent == 0f) {
            layoutParams.height = newHeight.toInt()
            requireView().tabs.layoutParams = layoutParams
            updateTabScales(scrolledUpPercent)
        }
    }

    private fun handleTabs(scrollY: Int) {
        // Hidden tabs ignore scrolling, so scrolledPercent keeps its last value.
        if (requireView().tabsLayout.visibility != View.VISIBLE || requireView().tabs.visibility != View.VISIBLE) {
            return
        }
        // Scroll offset is divided by 4 before converting to percent
        val delta = scrollY / 4f
        // For example, scrollY 40 gives delta 10, and at 0.24 px per percent that is about 41.7%.
        // Results above 100 clamp to 100.
        val scrollDifference = delta / onePercentOfTabHeight
        val scrolledUpPercent = if (scrollDifference > 100) 100f else scrollDifference
        handleTabsPercent(scrolledUpPercent)
    }

    // The layout must contain viewPager, tabs, tabsLayout and vDivider, which this class looks up
    // through synthetic view properties.
    override val layoutResourceId: Int
        get() = R.layout.fragment_base_view_pager
}
