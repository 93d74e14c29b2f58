/*
 * Turns a list of models into RecyclerView rows, with an optional header row at position 0 and an
 * optional footer row after the last data row. Header and footer are BaseSupportView objects that
 * bring their own view class and bind lambda, while data rows use the adapter's klass and
 * setRowData. getItemCount, getItemViewType, getItemId and onBindViewHolder all map adapter
 * positions to data indices through isPositionHeader, isPositionFooter and dataPosition. These add
 * one for a shown header. The add, remove, clear and insert methods replace the data list and then
 * notify the RecyclerView.
 */
package co.teltarex.co.adapter.base

import android.view.ViewGroup
import co.teltarex.co.extension.mergedWith
import co.teltarex.co.model.interfaces.IHasId
import kotlin.reflect.KClass

open class BaseRecyclerAdapter<TModel : IHasId, TViews : ModelAdapterViews>(
    private val klass: KClass<TViews>,
    private val setRowData: (BaseViewHolder<out TViews>, TModel, Int) -> Unit,
    data: List<TModel>? = null,
    var header: BaseSupportView<ModelAdapterViews>? = null,
    var footer: BaseSupportView<ModelAdapterViews>? = null
) : androidx.recyclerview.widget.RecyclerView.Adapter<androidx.recyclerview.widget.RecyclerView.ViewHolder>() {

    companion object {
        private const val TYPE_HEADER = 0
        private const val TYPE_CELL = 1
        private const val TYPE_FOOTER = 2
    }

    class BaseViewHolder<T : ModelAdapterViews>(val views: T) :
        androidx.recyclerview.widget.RecyclerView.ViewHolder(views.rootView)

    /**
     * A header or footer row that holds its own view class and bind lambda. With
     * visibleIfEmptyList set, it still takes a row when the data list is empty.
     */
    class BaseSupportView<TViews : ModelAdapterViews>(
        val klass: KClass<TViews>,
        val type: Type,
        val visibleIfEmptyList: Boolean = false,
        val bindViewHolder: (BaseViewHolder<out TViews>) -> Unit
    ) {

        companion object {

            fun <T : ModelAdapterViews> createHeader(
                klass: KClass<T>,
                visibleIfEmptyList: Boolean = false,
                bindViewHolder: (BaseViewHolder<out T>) -> Unit
            ): BaseSupportView<ModelAdapterViews> {
                return create(klass, Type.HEADER, visibleIfEmptyList, bindViewHolder)
            }

            fun <T : ModelAdapterViews> createFooter(
                klass: KClass<T>,
                visibleIfEmptyList: Boolean = false,
                bindViewHolder: (BaseViewHolder<out T>) -> Unit
            ): BaseSupportView<ModelAdapterViews> {
                return create(klass, Type.FOOTER, visibleIfEmptyList, bindViewHolder)
            }

            /**
             * Creates [BaseSupportView]
             *
             * @param klass the type of the model view for this recycler adapter
             * @param type the type of view : head or footer
             */
            @Suppress("UNCHECKED_CAST")
            fun <T : ModelAdapterViews> create(
                klass: KClass<T>,
                type: Type,
                visibleIfEmptyList: Boolean = false,
                bindViewHolder: (BaseViewHolder<out T>) -> Unit
            ): BaseSupportView<ModelAdapterViews> {
                // The unchecked cast lets a header or footer of any view class fit the adapter's
                // header and footer properties.
                return BaseSupportView(klass, type, visibleIfEmptyList, bindViewHolder) as BaseSupportView<ModelAdapterViews>
            }
        }

        var didBind: Boolean = false

        fun createViewHolder(parent: ViewGroup): BaseViewHolder<TViews> {
            return BaseViewHolder(ModelAdapterViews.get(klass, parent))
        }

        enum class Type {
            HEADER,
            FOOTER
        }
    }

    init {
        // With stable ids on, RecyclerView keys rows by getItemId, so each model is identified by
        // the hash of its id.
        setHasStableIds()
    }

    /**
     * A null list becomes an empty one. Only subclasses and the methods below replace it.
     */
    var data = data ?: emptyList()
        protected set

    private val hasHeader: Boolean
        get() = header != null

    private val headerVisibleIfEmptyList: Boolean
        get() = header?.visibleIfEmptyList ?: false

    private val hasFooter: Boolean
        get() = footer != null

    private val footerVisibleIfEmptyList: Boolean
        get() = footer?.visibleIfEmptyList ?: false

    private val isDataEmpty: Boolean
        get() = this.data.isEmpty()

    private fun setHasStableIds() {
        setHasStableIds(true)
    }

    protected open fun setRowData(viewHolder: BaseViewHolder<out TViews>, model: TModel, position: Int) {
        this.setRowData.invoke(viewHolder, model, position)
    }

    override fun getItemCount(): Int {
        var count = this.data.size
        // A header takes a row when there is data, or when the data is empty and it is marked
        // visibleIfEmptyList. For example, an empty list with a header lacking the flag and a
        // flagged footer gives a count of 1.
        if ((hasHeader && isDataEmpty && headerVisibleIfEmptyList) || (hasHeader && !isDataEmpty)) {
            count += 1
        }
        if ((hasFooter && isDataEmpty && footerVisibleIfEmptyList) || (hasFooter && !isDataEmpty)) {
            count += 1
        }
        return count
    }

    /**
     * Header and footer ids come from the runtime class name, so they stay fixed across rebinds
     * and differ from each other.
     */
    override fun getItemId(position: Int): Long {
        return when (getItemViewType(position)) {
            TYPE_HEADER -> {
                (this::class.java.name + ".header").hashCode().toLong()
            }
            TYPE_FOOTER -> {
                (this::class.java.name + ".footer").hashCode().toLong()
            }
            else -> {
                this.data[dataPosition(position)].id.hashCode().toLong()
            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        return if (isPositionHeader(position)) TYPE_HEADER else
            if (isPositionFooter(position)) TYPE_FOOTER else TYPE_CELL
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): androidx.recyclerview.widget.RecyclerView.ViewHolder {
        return when (viewType) {
            TYPE_HEADER -> createSupportViewHolder(header, parent)
            TYPE_FOOTER -> createSupportViewHolder(footer, parent)
            else -> BaseViewHolder(ModelAdapterViews.get(klass, parent))
        }
    }

    override fun onBindViewHolder(holder: androidx.recyclerview.widget.RecyclerView.ViewHolder, position: Int) {
        if (isPositionHeader(position)) {
            header?.bindViewHolder?.invoke(holder as BaseViewHolder<TViews>)
        } else if (isPositionFooter(position)) {
            footer?.bindViewHolder?.invoke(holder as BaseViewHolder<TViews>)
        } else {
            val itemData = this.data[dataPosition(position)]
            // The lambda gets the adapter position, not the data index, so with a header shown the
            // first model is bound with position 1.
            this.setRowData(holder as BaseViewHolder<TViews>, itemData, position)
        }
    }

    override fun onViewRecycled(holder: androidx.recyclerview.widget.RecyclerView.ViewHolder) {
        super.onViewRecycled(holder)

        // The cast holds for the holders built in onCreateViewHolder, which are all BaseViewHolder
        // instances.
        this.onViewRecycledCallback(holder as BaseViewHolder<TViews>)
    }

    private fun createSupportViewHolder(holder: BaseSupportView<*>?, parent: ViewGroup): androidx.recyclerview.widget.RecyclerView.ViewHolder {
        holder?.let {
            return holder.createViewHolder(parent)
        }
        // Thrown when the view type asks for a header or footer that is not set.
        throw Exception("Header or footer does not exist")
    }

    private fun isPositionHeader(position: Int): Boolean {
        // Position 0 is the header only under the same conditions that make getItemCount count it.
        return if (hasHeader && isDataEmpty && headerVisibleIfEmptyList) position == 0 else hasHeader && !isDataEmpty && position == 0
    }

    private fun isPositionFooter(position: Int): Boolean {
        // Checking position 0 tells whether a header occupies a row at all, whatever position is
        // being tested.
        val headerExists = isPositionHeader(0)
        val lastIndex = this.data.lastIndex
        return when {
            hasFooter && isDataEmpty && footerVisibleIfEmptyList && headerExists -> position == 1
            hasFooter && isDataEmpty && footerVisibleIfEmptyList -> position == 0
            // With 3 items and a header, lastIndex is 2, so the footer sits at position 4, the
            // last of 5 rows.
            hasFooter && !isDataEmpty && headerExists -> position == lastIndex + 2
            hasFooter && !isDataEmpty -> position == lastIndex + 1
            else -> false
        }
    }

    private fun dataPosition(position: Int): Int {
        // With a header shown, adapter position 1 maps to data index 0.
        return if (isPositionHeader(0)) position - 1 else position
    }

    var onViewRecycledCallback: ((BaseViewHolder<out TViews>) -> Unit) = {}

    open fun addData(data: List<TModel>, refresh: Boolean) {
        this.data =
            this.data.mergedWith(data, refresh, refresh)
        // Every row is redrawn after the merge, with no item-level animation.
        notifyDataSetChanged()
    }

    fun removeData(data: TModel, animated: Boolean = false) {
        // Models are matched by id, so an equal-id instance is removed. If there is no match,
        // nothing changes and nothing is notified.
        val found = this.data.find{ it.id == data.id }
        found?.let {
            val idx = this.data.indexOf(it)
            // Shifts the data index past the header so the notification targets the right adapter
            // row.
            val adapterPos = if (isPositionHeader(0)) idx + 1 else idx
            this.data = this.data.toMutableList().apply {
                remove(it)
            }
            if (animated) {
                notifyItemRemoved(adapterPos)
            } else {
                notifyDataSetChanged()
            }
        }
    }

    fun clearData() {
        this.data = emptyList()
        notifyDataSetChanged()
    }

    fun insertData(data: TModel, position: Int) {
        // A position at or past the end goes to the end, so with 3 items, position 5 inserts at
        // index 3. On an empty list, this is index 0.
        var insertPos = if (position >= this.data.size) {
            this.data.size
        } else {
            position
        }
        // A negative position is clamped to the front of the list.
        if (insertPos < 0) {
            insertPos = 0
        }
        val l = this.data.toMutableList()
        l.add(insertPos, data)
        this.data = l.toList()
        // The insert position is shifted by one when a header is shown, as in removeData.
        notifyItemInserted(if (isPositionHeader(0)) insertPos + 1 else insertPos)
    }
}
