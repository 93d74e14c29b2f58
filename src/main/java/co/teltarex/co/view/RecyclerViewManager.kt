/*
 * Connects a RecyclerView to a paging adapter, loading pages through getRemoteData, appending more
 * as the list scrolls and reloading on swipe-to-refresh. It also switches between the list and an
 * optional empty-data view. onCreateView must run before anything that calls setVisibility,
 * because recyclerView is lateinit and reading it earlier throws. Every remote result goes through
 * one Response callback in getData. That callback updates the noData flag and the adapter, then
 * tells the scroll listener whether more pages may follow, so the next load-more is triggered or
 * held back.
 */
package co.teltarex.co.view

import android.view.View
import android.widget.FrameLayout

import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import co.teltarex.co.R
import co.teltarex.co.adapter.base.BaseRecyclerAdapter
import co.teltarex.co.adapter.base.ModelAdapterViews
import co.teltarex.co.extension.colorFromAttrId
import co.teltarex.co.extension.dimensionInPxFromResId
import co.teltarex.co.extension.dp
import co.teltarex.co.extension.toMin
import co.teltarex.co.extension.visibleOrInvisible
import co.teltarex.co.model.Response
import co.teltarex.co.model.interfaces.IHasId
import co.teltarex.co.net.ApiError

class RecyclerViewManager<TModel: IHasId, TViews: ModelAdapterViews>(
    private val adapter: BaseRecyclerAdapter<TModel, TViews>,
    private val getRemoteData: (skip: Int, limit: Int, callback: Response<in List<TModel>>) -> Unit,
    private val gotEmptyData: () -> Unit,
    private val showLoading: (() -> Unit)? = null,
    private val hideLoading: (() -> Unit)? = null,
    private val showError: ((String) -> Unit)? = null,
    private val onScrolled: ((item: TModel, position: Int, total: Int) -> Unit)? = null,
    private val gotNonEmptyData: (() -> Unit)? = null,
    private val onSwipeRefreshInvoked: (() -> Unit)? = null,
) {
    private var manager: RecyclerView.LayoutManager? = null
    private lateinit var recyclerView: RecyclerView
    /**
     * True only when the first page (skip 0) came back empty, or when an adapter edit left the
     * list empty.
     */
    private var noData: Boolean = false
    /**
     * A supplier rather than a view, so setVisibility fetches the current view each time; a null
     * result is skipped.
     */
    private var emptyDataView: (() -> View?)? = null
    private var swipeRefreshLayout: SwipeRefreshLayout? = null
    private var recyclerScrollListener: EndlessRecyclerViewScrollListener? = null

    val data: List<TModel> get() = adapter.data

    fun refreshData(showLoadingIndicator: Boolean = false) {
        getData(showLoadingIndicator, refresh = true)
    }

    fun onCreateView(recyclerView: RecyclerView, emptyDataView: (() -> View?)? = null, manager: RecyclerView.LayoutManager? = null) {
        this.recyclerView = recyclerView
        this.emptyDataView = emptyDataView
        this.manager = manager
        // Swipe-to-refresh is only wired when the RecyclerView's grandparent is a
        // SwipeRefreshLayout; otherwise this is null and refreshing is off.
        swipeRefreshLayout = (recyclerView.parent.parent as? SwipeRefreshLayout)

        if (this.manager == null) {
            this.manager = CustomLinearLayoutManager(recyclerView.context)
        }

        // Removes every scroll listener, including any from an earlier onCreateView, so repeated
        // calls don't stack load-more triggers.
        recyclerView.clearOnScrollListeners()
        recyclerScrollListener = EndlessRecyclerViewScrollListener(this.manager!!, {
            // The listener's argument becomes showLoadingIndicator for the next page load.
            getData(it)
        }, { position, itemCount ->
            if (position > 0 && position < adapter.data.size)
                // Only positions from 1 up to size − 1 are reported, so index 0 and stale
                // positions past the data never reach the callback.
                onScrolled?.invoke(adapter.data[position], position, itemCount)
        })
        recyclerView.addOnScrollListener(recyclerScrollListener!!)

        swipeRefreshLayout?.let {
            it.setDistanceToTriggerSync(128.dp)
            it.setColorSchemeColors(R.attr.colorPrimary.colorFromAttrId())
            it.setOnRefreshListener {
                onSwipeRefreshInvoked?.invoke()
                getData(false, refresh = true)
            }
        }

        recyclerView.adapter = adapter
        recyclerView.layoutManager = this.manager

        // Staggered grids get item spacing, and the RecyclerView's side margins are pulled out by
        // half of margin_smallest. The cast requires the RecyclerView's parent to be a
        // FrameLayout, or it throws ClassCastException.
        if (this.manager is StaggeredGridLayoutManager) {
            val itemMargin = R.dimen.margin_small.dimensionInPxFromResId()
            recyclerView.addItemDecoration(ItemOffsetDecoration(itemMargin))
            val negMargin = -(R.dimen.margin_smallest.dimensionInPxFromResId()) / 2
            (recyclerView.layoutParams as FrameLayout.LayoutParams).apply {
                leftMargin = negMargin
                rightMargin = negMargin
                recyclerView.layoutParams = this
            }
            recyclerView.invalidate()
        }

        setVisibility(noData)
    }

    /**
     * With reset, the adapter and the listener's paging state are cleared first. Because
     * adapter.data.size is then 0, a non-refresh call requests from skip 0. Example: with 20 items
     * and no refresh, skip is 20 and limit is 0.
     */
    fun getData(showLoadingIndicator: Boolean, reset: Boolean = false, refresh: Boolean = false) {
        if (showLoadingIndicator)
            showLoading?.invoke()

        if (reset) {
            adapter.clearData()
            recyclerScrollListener?.clear()
        }

        // A refresh starts at 0 so the whole visible range is reloaded; otherwise loading
        // continues after the items already shown.
        val skip = if (refresh) 0 else adapter.data.size
        val limit = if (refresh) adapter.data.size.toMin(30) else 0

        // An empty page counts as no data only when skip is 0. A later empty page just reports
        // onDataLoaded(false), so paging stops without hiding the list.
        getRemoteData(skip, limit, Response(onResponse = {
            noData = skip == 0 && it.isEmpty()
            if (skip == 0 && it.any()) {
                gotNonEmptyData?.invoke()
            }
            if (noData) {
                gotEmptyData()
                adapter.clearData()
            } else {
                // Items are passed with the refresh flag, so how they merge with existing data is
                // left to the adapter.
                adapter.addData(it, refresh)
            }
            if (showLoadingIndicator)
                hideLoading?.invoke()
            setVisibility(noData)
            swipeRefreshLayout?.isRefreshing = false
            recyclerScrollListener?.onDataLoaded(it.any())
        }, onError = { it: ApiError ->
            showError?.invoke(it.message)
            swipeRefreshLayout?.isRefreshing = false
            recyclerScrollListener?.onDataLoaded(false)
            if (showLoadingIndicator)
                hideLoading?.invoke()
            gotEmptyData()
        }))
    }

    /**
     * Each mutator recomputes noData from the adapter's contents after the change, so the empty
     * view follows local edits as well as remote loads.
     */
    fun addData(data: List<TModel>, refresh: Boolean) {
        adapter.addData(data, refresh)
        noData = adapter.data.isEmpty()
        setVisibility(noData)
    }

    fun removeData(data: TModel, animated: Boolean = false) {
        adapter.removeData(data, animated)
        noData = adapter.data.isEmpty()
        setVisibility(noData)
    }

    fun clearData() {
        adapter.clearData()
        noData = adapter.data.isEmpty()
        setVisibility(noData)
    }

    fun insertData(data: TModel, position: Int) {
        adapter.insertData(data, position)
        noData = adapter.data.isEmpty()
        setVisibility(noData)
    }

    fun replaceData(data: TModel) {
        // Does nothing when no item has a matching id. Otherwise it removes the item and inserts
        // the new one at the same index, refreshing visibility after each step.
        this.data.firstOrNull { it.id == data.id }?.let {
            val index = this.data.indexOf(it)
            removeData(it)
            insertData(data, index)
        }
    }

    fun notifyDataSetChanged() {
        adapter.notifyDataSetChanged()
    }

    private fun setVisibility(noData: Boolean) {
        // Both the flag and the adapter's own count must say empty before the list is hidden.
        val emptyData = noData && adapter.itemCount == 0
        recyclerView.visibleOrInvisible(!emptyData)
        emptyDataView?.invoke()?.visibleOrInvisible(emptyData)
    }
}
