/*
 * Holds a fragment's tab label, either an image resource or a main and description text, and
 * passes label changes and swipe-refresh events to the enclosing view pager fragment when the
 * fragment's parent is one. Each label setter stores its value and then asks that parent to redraw
 * its tab texts.
 */
package co.teltarex.co.fragment.base

class PageParams(val fragment: BaseFragment<*, *>, val updateToolbar: Boolean = false) {
    var tabImageResId: Int? = null

    get() = field

    set(value) {
        field = value
        // If the fragment has no view pager parent yet, for example during construction, the
        // update is skipped.
        viewPagerParent?.updateTabTexts()
    }

    var tabMainText: String = ""

    get() = field

    set(value) {
        field = value
        viewPagerParent?.updateTabTexts()
    }

    var tabDescriptionText: String = ""

    get() = field

    set(value) {
        field = value
        viewPagerParent?.updateTabTexts()
    }

    constructor(fragment: BaseFragment<*, *>, tabMainText: String, tabDescriptionText: String = "", updateToolbar: Boolean = false) : this(fragment, updateToolbar) {
        this.tabMainText = tabMainText
        this.tabDescriptionText = tabDescriptionText
    }

    constructor(fragment: BaseFragment<*, *>, tabImageResId: Int, updateToolbar: Boolean = false) : this(fragment, updateToolbar) {
        this.tabImageResId = tabImageResId
    }

    /**
     * Looked up on every access, so it follows the fragment's current parent; null when there is
     * no parent or it is another kind.
     */
    val viewPagerParent get() = fragment.parentFragment as? BaseViewPagerFragment<*, *>

    fun isInViewPager(): Boolean {
        return viewPagerParent != null
    }

    /**
     * Does nothing outside a view pager.
     */
    fun onSwipeRefreshInvoked() {
        viewPagerParent?.onSwipeRefreshInvoked()
    }
}
