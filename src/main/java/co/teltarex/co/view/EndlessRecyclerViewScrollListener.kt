/*
 * Drives paged loading for a RecyclerView: each real scroll reports a position and the vertical
 * offset to onScrolled, and once the list nears its end getData(false) is called a single time.
 * The canLoad flag then stays off until the caller reports the result through onDataLoaded, or
 * until clear() resets it.
 */
package co.teltarex.co.view

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

class EndlessRecyclerViewScrollListener(
    private val layoutManager: RecyclerView.LayoutManager,
    private val getData: (Boolean) -> Unit,
    private val onScrolled: (Int, Int) -> Unit
) : RecyclerView.OnScrollListener() {

    private var visibleItemCount = 0
    private var totalItemCount = 0
    private var canLoad = true
    private val visibleThreshold = 5

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)
        // RecyclerView also calls this with zero deltas after a layout; those calls are skipped.
        if (dx == 0 && dy == 0) return
        visibleItemCount = recyclerView.childCount
        totalItemCount = layoutManager.itemCount
        val y = recyclerView.computeVerticalScrollOffset()
        // Any layout manager that is not staggered must be a LinearLayoutManager, or the cast
        // throws.
        when (layoutManager) {
            is StaggeredGridLayoutManager -> onScrollStaggeredGridLayoutManager(layoutManager, y)
            else -> onScrollLinearLayoutManager(layoutManager as LinearLayoutManager, y)
        }
    }

    fun clear() {
        visibleItemCount = 0
        totalItemCount = 0
        canLoad = true
    }

    private fun onScrollStaggeredGridLayoutManager(sglm: StaggeredGridLayoutManager, y: Int) {
        // The array must hold a slot for each span; -1 marks the unused slots, and 0 is taken when
        // no item is completely visible.
        val lastVisibleItem = sglm.findLastCompletelyVisibleItemPositions(IntArray(10) { -1 }).lastOrNull { it > -1 } ?: 0
        onScrolled(lastVisibleItem, y)
        // Position 0 also stands for the case with no fully visible item, so neither one starts a
        // load.
        if (lastVisibleItem == 0) return
        // E.g. 30 items with item 25 last fully visible leaves 5, which starts a load.
        if (canLoad && totalItemCount - lastVisibleItem <= visibleThreshold) {
            canLoad = false
            getData(false)
        }
    }

    private fun onScrollLinearLayoutManager(llm: LinearLayoutManager, y: Int) {
        val firstVisibleItem = llm.findFirstVisibleItemPosition()
        onScrolled(firstVisibleItem, y)
        // E.g. 20 items, 8 attached children and first visible item 7 give 12 <= 12, so a load
        // starts.
        if (canLoad && totalItemCount - visibleItemCount <= (firstVisibleItem + visibleThreshold)) {
            canLoad = false
            getData(false)
        }
    }

    /**
     * Passing false keeps loading off until clear() is called; the stored item count is refreshed
     * from the layout manager.
     */
    fun onDataLoaded(anyData: Boolean) {
        canLoad = anyData
        totalItemCount = layoutManager.itemCount
    }
}
