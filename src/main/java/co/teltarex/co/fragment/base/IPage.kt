package co.teltarex.co.fragment.base

interface IPage {
    fun getPageParams(): PageParams
    var index: Int
        get() = getPageParams().fragment.getFromBundle(indexTag) as? Int ?: -1
        set(value) {
            getPageParams().fragment.addToBundle(indexTag, value)
        }

    /**
     * This is false when there is no view pager parent.
     */
    fun isCurrentIPage(): Boolean = getPageParams().viewPagerParent?.getCurrentPageIndex() == index

    companion object {
        private const val indexTag = "IPage.index"
    }
}
