/*
 * A RelativeLayout that holds five BottomNavigationTabView children and keeps a single selected
 * tab among them. initTabs collects the children in layout order during construction. setTabs
 * binds a Tabs value to them by position, selects the first and wires up clicks, and
 * changePosition is where the selection moves. A click moves the selection and turns the ViewPager
 * to the tab's tabIndex only when onTabClickAction returns true. setViewPager maps page changes
 * back to the view whose tabIndex matches the page.
 */
package co.teltarex.co.view.BottomNavigation

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout
import androidx.viewpager.widget.ViewPager
import co.teltarex.co.R

/**
 * ViewGroup 으로서 5개 child 로 [BottomNavigationTabView] 갖고,
 * 몇가지 추가 기능들을 갖고 있습니다.
 *
 * 기본 탭이 5개 이고, 이미지와 텍스트(선택 가능)가 들어갑니다.
 * BottomNavigationView.Tabs 에 [BottomNavigationTabView.Tab] 을 5개 넣어주면 됩니다.
 *
 * [onTabClickAction] 을 받아서 [true] 를 반환하면 사용자의 클릭에 따라 반응합니다.
 * [setViewPager] 를 사용해서 페이지와 엮을 수 있습니다.
 *
 */
class BottomNavigationView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0, defStyleRes: Int = 0
) : RelativeLayout(context, attrs, defStyle, defStyleRes) {

    /**
     * Filled during init in bottom_navigation_item_1 to _5 order; these positions are the indices
     * used by Tabs.array, the click handlers and changePosition.
     */
    lateinit var tabViews: MutableList<BottomNavigationTabView>

    /**
     * An index into tabViews, not a ViewPager page number.
     */
    private var selectedTabViewPosition = 0
    private var viewPager: ViewPager? = null
    private var tabs: Tabs? = null

    init {
        View.inflate(context, R.layout.layout_bottom_navigation, this)
        initTabs()
    }

    fun setViewPager(viewPager: ViewPager) {
        this.viewPager = viewPager
        viewPager.addOnPageChangeListener(object: ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {}
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
            override fun onPageSelected(position: Int) {
                // Pages are matched by tabIndex, so a page that no tab claims leaves the selection
                // unchanged; if several views share an index, the first one wins.
                val tabView = tabViews.firstOrNull { it.tab?.tabIndex == position }
                if(null != tabView) {
                    val index = tabViews.indexOf(tabView)
                    changePosition(index)
                }
            }
        })
    }

    /**
     * Read when a click happens, so it may be assigned after setTabs; while it is null or returns
     * false, clicks change nothing.
     */
    var onTabClickAction: ((Int) -> Boolean)? = null


    /**
     * Tab Things
     */
    data class Tabs(
        val tab1: BottomNavigationTabView.Tab, val tab2: BottomNavigationTabView.Tab, val tab3: BottomNavigationTabView.Tab,
        val tab4: BottomNavigationTabView.Tab, val tab5: BottomNavigationTabView.Tab
    ) {
        /**
         * The order matches tabViews, so tab1 is bound to bottom_navigation_item_1 and so on.
         */
        val array
            get() = arrayOf(tab1, tab2, tab3, tab4, tab5)
    }

    private fun initTabs() {
        tabViews = mutableListOf()
        tabViews.add(findViewById(R.id.bottom_navigation_item_1))
        tabViews.add(findViewById(R.id.bottom_navigation_item_2))
        tabViews.add(findViewById(R.id.bottom_navigation_item_3))
        tabViews.add(findViewById(R.id.bottom_navigation_item_4))
        tabViews.add(findViewById(R.id.bottom_navigation_item_5))
    }

    fun setTabs(tabs: Tabs) {
        this.tabs = tabs
        // Resetting to 0 matches tabSelected = index == 0 below, so changePosition's deselect step
        // points at the view that is actually highlighted.
        selectedTabViewPosition = 0
        tabViews.forEachIndexed { index, view ->
            view.tab = tabs.array[index]
            view.tabSelected = index == 0
            view.setOnClickListener {
                onTabClickAction?.invoke(index)?.let {
                    if (true == it) {
                        changePosition(index)
                        // After changePosition, selectedTabViewPosition equals index, so this
                        // reads the clicked tab's tabIndex; a null tabIndex or a missing viewPager
                        // leaves the pager alone.
                        tabViews[selectedTabViewPosition].tab?.tabIndex?.let { tabIndex ->
                            viewPager?.currentItem = tabIndex
                        }
                    }
                }
            }
        }
    }

    internal fun changePosition(viewIndex: Int) {
        // Deselecting before selecting means that when viewIndex equals the current position, the
        // view still ends up selected. For example, from 2, changePosition(4) clears view 2,
        // highlights view 4 and stores 4.
        tabViews[selectedTabViewPosition].tabSelected = false
        tabViews[viewIndex].tabSelected = true
        selectedTabViewPosition = viewIndex
    }

}
