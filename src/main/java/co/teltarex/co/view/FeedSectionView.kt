/*
 * Shows a vertical feed section with a header, a two-column grid of entities and a show-all
 * button. The init block inflates the layout and caches its views, so setup must be called
 * afterwards to bind the title and adapter. setup turns loading on, asks getData for the first
 * count items starting at zero, and on success appends them and puts the reported total on the
 * show-all button. On an error it clears loading and shows a generic toast.
 */
package co.teltarex.co.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.teltarex.co.R
import co.teltarex.co.adapter.base.BaseShimmerRecyclerAdapter
import co.teltarex.co.adapter.base.ModelAdapterViews
import co.teltarex.co.adapter.decorators.GridSpacingItemDecoration
import co.teltarex.co.extension.dp
import co.teltarex.co.extension.stringFromResId
import co.teltarex.co.extension.toMaxString
import co.teltarex.co.extension.visibleOrGone
import co.teltarex.co.model.CountedData
import co.teltarex.co.model.Response
import co.teltarex.co.model.interfaces.IHasId
import co.teltarex.co.net.ApiError

class FeedSectionView<TEntity : IHasId, TEntityView : ModelAdapterViews.EntityBox<TEntity>>
@JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyle: Int = 0,
        defStyleRes: Int = 0)
    : LinearLayout(context, attrs, defStyle, defStyleRes) {

    private lateinit var text: TextView
    private lateinit var recyclerView: RecyclerView
    private lateinit var showAll: Button
    private lateinit var sectionButton: Button

    /**
     * Stays null until setup runs. Only this class can replace it.
     */
    var adapter: BaseShimmerRecyclerAdapter<TEntity, TEntityView>? = null
        private set

    init {
        View.inflate(context, R.layout.view_feed_section, this)
        text = findViewById(R.id.tvSectionHeader)

        recyclerView = findViewById(R.id.recyclerView)
        showAll = findViewById(R.id.bShowAll)
        sectionButton = findViewById(R.id.bSectionButton)
        orientation = VERTICAL

        // Added once here rather than in setup, so calling setup again does not stack extra
        // spacing decorations.
        recyclerView.addItemDecoration(GridSpacingItemDecoration(2, 16.dp, false))
    }

    fun setup(title: String,
              count: Int,
              viewAll: Boolean,
              adapter: BaseShimmerRecyclerAdapter<TEntity, TEntityView>,
              onShowAll: () -> Unit,
              getData: (start: Int, count: Int, response: Response<in CountedData<TEntity>>) -> Unit) {
        text.text = title

        this.adapter = adapter
        recyclerView.adapter = adapter
        // Turns off nested scrolling so the grid does not scroll on its own inside an outer
        // scrolling parent.
        recyclerView.isNestedScrollingEnabled = false
        recyclerView.layoutManager = GridLayoutManager(context, 2)
        // Loading stays on until a response callback clears it.
        adapter.isLoading = true

        // The first page always starts at index 0 and asks for exactly count items. The caller
        // decides when to invoke either response callback.
        getData(0, count, Response(
                { countedData: CountedData<TEntity> ->
                    adapter.isLoading = false
                    adapter.addData(countedData.data, false)

                    // The button shows the total reported by the response, not how many items were
                    // actually loaded.
                    showAll.text = stringFromResId(
                            R.string.feed_show_all,
                            countedData.total.toMaxString(2000))
                },
                { apiError: ApiError ->
                    adapter.isLoading = false
                    Toast.makeText(context, R.string.generic_error, Toast.LENGTH_SHORT).show()
                }
        ))

        // Visibility and the click listener are set right away, without waiting for the response.
        // When viewAll is false the button is gone but keeps its listener.
        showAll.visibleOrGone(viewAll)
        showAll.setOnClickListener { onShowAll() }
    }
}
