/*
 * Turns a list of named models with ids into checkable rows for a RecyclerView. Each bound row
 * shows the model's name and a checkbox that reflects whether its id is selected. Tapping a row
 * passes the id to onRowSelect from ISelect. When the selection changes, all rows are redrawn and
 * an optional listener is called.
 */
package co.teltarex.co.adapter

import co.teltarex.co.adapter.base.BaseRecyclerAdapter
import co.teltarex.co.adapter.base.ModelAdapterViews
import co.teltarex.co.adapter.base.ModelAdapterViews.SimpleCheckRow
import co.teltarex.co.extension.visibleOrGone
import co.teltarex.co.model.interfaces.IHasIcon
import co.teltarex.co.model.interfaces.IHasId
import co.teltarex.co.model.interfaces.IHasName
import co.teltarex.co.model.interfaces.ISelect

class SimpleCheckAdapter<TModel>(data: List<TModel>, override val selection: ISelect.Selection) :
    BaseRecyclerAdapter<TModel, SimpleCheckRow>(
    ModelAdapterViews.SimpleCheckRow::class,
    { _, _, _ -> },
    data
), ISelect where TModel : IHasId, TModel : IHasName {

    // Selection is tracked by model id, not by position or model object.
    override val selectedIds: MutableList<String> = ArrayList()
    var onDataSelectionChanged: (() -> kotlin.Unit)? = null

    // The checkbox cannot be clicked, so taps reach the row's click listener; its checked state
    // only shows the id selection.
    override fun setRowData(viewHolder: BaseViewHolder<out SimpleCheckRow>, model: TModel, position: Int) {
        (viewHolder.views as SimpleCheckRow).tvText.text = (model as IHasName).named
        (viewHolder.views as SimpleCheckRow).checkBox.isClickable = false
        (viewHolder.views as SimpleCheckRow).checkBox.isChecked = isSelected(model.id)
        (viewHolder.views as SimpleCheckRow).rootView.setOnClickListener {
            onRowSelect(model.id)
        }
        (model as? IHasIcon)?.let { hasIcon ->
            (viewHolder.views as SimpleCheckRow).ivIcon.setImageResource(hasIcon.iconResourceId)
            (viewHolder.views as SimpleCheckRow).ivIcon.visibleOrGone(true)
        }
    }

    override fun onSelectionChanged() {
        // The whole list is rebound, because any number of ids may have changed.
        notifyDataSetChanged()
        onDataSelectionChanged?.invoke()
    }
}
