/*
 * Gives a page fragment its position in a view pager, stored in the fragment's bundle; an unset
 * index reads as -1.
 */
package co.teltarex.co.fragment.base

interface IPage {
    val pageParams: PageParams
    var index: Int
        get() = pageParams.fragment.getFromBundle(indexTag) as? Int ?: -1
        set(value) {
            pageParams.fragment.addToBundle(indexTag, value)
        }

    fun isCurrentIPage(): Boolean = pageParams.viewPagerParent?.currentPageIndex == index

    companion object {
        private const val indexTag = "IPage.index"
    }
}
