/*
 * Adds a loading mode to BaseRecyclerAdapter. While isLoading is true, loadingDataCount extra rows
 * are counted, and every row, real or extra, only has its view's loading flag set. Changing
 * isLoading redraws the whole list.
 */
package co.teltarex.co.adapter.base

import androidx.recyclerview.widget.RecyclerView
import co.teltarex.co.model.interfaces.IHasId
import kotlin.reflect.KClass

class BaseShimmerRecyclerAdapter<TModel : IHasId, TViews>(
    klass: KClass<TViews>,
    setRowData: (BaseRecyclerAdapter.BaseViewHolder<out TViews>, TModel, Int) -> Unit,
    private val loadingDataCount: Int,
    data: List<TModel>? = null,
    header: BaseRecyclerAdapter.BaseSupportView<ModelAdapterViews>? = null,
    footer: BaseRecyclerAdapter.BaseSupportView<ModelAdapterViews>? = null
) : BaseRecyclerAdapter<TModel, TViews>(klass, setRowData, data, header, footer)
        where TViews : ModelAdapterViews,
              TViews : ModelAdapterViews.ILoadableModelAdapterView {

    var isLoading = false
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // While loading, every row only has isLoading set on it, and no model is bound.
        if (isLoading) {
            ((holder as? BaseRecyclerAdapter.BaseViewHolder<*>)?.views as? ModelAdapterViews.ILoadableModelAdapterView)?.isLoading = isLoading
        } else {
            super.onBindViewHolder(holder, position)
        }
    }

    override fun getItemCount(): Int {
        return if (isLoading) {
            // With 2 data rows, a header and loadingDataCount 5, this gives 8 rows.
            super.getItemCount() + loadingDataCount
        } else super.getItemCount()
    }

    override fun getItemId(position: Int): Long {
        return if (isLoading) {
            // While loading, ids are plain positions, since rows past the data have no model to
            // take an id from.
            position.toLong()
        } else super.getItemId(position)
    }
}
