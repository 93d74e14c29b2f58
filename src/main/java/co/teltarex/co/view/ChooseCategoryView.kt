/*
 * A category picker that shows the chosen categories as a vertical list, one row per level, above
 * a flow of buttons offering the next choices. Tapping a flow button picks it: it is appended to
 * the list, the flow is replaced by its child categories, and onChoose is called. Tapping a row
 * removes that row and every row after it, then refills the flow from the new last pick, or from
 * all categories when nothing is left. The adapter's data and flowCategories are the shared state,
 * and flowDataSetChanged turns flowCategories into buttons.
 */
package co.teltarex.co.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.teltarex.co.R
import co.teltarex.co.adapter.base.BaseRecyclerAdapter
import co.teltarex.co.adapter.base.BaseRecyclerAdapter.BaseViewHolder
import co.teltarex.co.adapter.base.ModelAdapterViews.SelectedCategoryRow
import co.teltarex.co.extension.setBottomPadding
import co.teltarex.co.extension.setTopPadding
import co.teltarex.co.extension.stringFromResId
import co.teltarex.co.extension.style
import co.teltarex.co.extension.visibleOrGone
import co.teltarex.co.fragment.item.addItem.AddItemPickCategoryFragment
import co.teltarex.co.fragment.item.addItem.AddItemPickCategoryFragment.CategoryModel
import co.teltarex.co.manager.Manager
import co.teltarex.co.manager.interfaces.IUserManager
import co.teltarex.co.model.Category
import com.nex3z.flowlayout.FlowLayout

class ChooseCategoryView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0,
        defStyleRes: Int = 0
) : FrameLayout(context, attrs, defStyleAttr, defStyleRes) {

    private val inflatedView = inflate(context, R.layout.view_choose_category, this)
    /**
     * Created lazily on first use; every row is bound through setupRow.
     */
    private val selectedCategoriesAdapter: BaseRecyclerAdapter<AddItemPickCategoryFragment.CategoryModel, SelectedCategoryRow> by lazy {
        BaseRecyclerAdapter(
                SelectedCategoryRow::class,
                { v: BaseViewHolder<out SelectedCategoryRow>, m: CategoryModel, i: Int -> setupRow(v, m, i) }
        )
    }
    /**
     * Read once at construction; clear() and unpicking back to an empty path refill the flow from
     * this list.
     */
    private val allCategories = Manager.get(IUserManager::class.java).categories
    /**
     * This reference is replaced with new lists rather than edited in place, so readers must go
     * through the field.
     */
    private var flowCategories = createModels(allCategories)

    var onlyRootCategories = false
        set(value) {
            field = value
            findViewById<TextView>(R.id.tvCategoryLevel).visibleOrGone(!value)
        }

    var onChoose: ((Category) -> Unit)? = null
    var onUnchoose: (() -> Unit)? = null

    init {
        flowDataSetChanged()
        setupRV()
    }

    /**
     * Rebuilds the path from the root down, for example two parents plus the category give three
     * rows and three onChoose calls, the last one for the category itself. A null category leaves
     * the view cleared, and clear() does not call onUnchoose.
     */
    fun setCategory(category: Category?) {
        clear()
        category ?: return
        // Looks the category up again by id; the !! throws if the id is unknown.
        category.let { Category.getCategory(it.id)!! }
                .let { Category.getParentsOf(it) + listOf(it) }
                .forEach { pick(CategoryModel(it, it.name)) }

    }

    private fun setupRV() {
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        findViewById<RecyclerView>(R.id.recyclerView).adapter = selectedCategoriesAdapter
    }

    internal fun setupRow(viewHolder: BaseViewHolder<out SelectedCategoryRow>, model: CategoryModel, position: Int) {
        // Levels are numbered from 2, so the row at position 0 shows 2 and the row at position 1
        // shows 3.
        viewHolder.views.tvLevel.text = buildCategoryLabel(position)
        // The label shows only for a model with at least one child and while onlyRootCategories is
        // off; null children hide it.
        viewHolder.views.tvLevel.visibleOrGone(
                model.categories?.isNotEmpty()?.and(!onlyRootCategories) ?: false
        )
        viewHolder.views.btnCategory.text = model.name
        viewHolder.views.btnCategory.setOnClickListener { unpick(model) }
    }

    private fun buildCategoryLabel(position: Int) =
            "${R.string.add_item_level_category.stringFromResId()} ${position + 2} ${R.string.add_item_preview_title_category.stringFromResId().toLowerCase() }"

    private fun createModels(data: List<Category>) = data.map { CategoryModel(it, it.name) }.toMutableList()

    private fun setupCell(model: CategoryModel) {
        val cell = Widget.Paperclip.MaterialButton.createMedium(context)
        cell.style(Widget.Paperclip.MaterialButton::tertiary)

        cell.text = model.name
        cell.setTopPadding(0)
        cell.setBottomPadding(0)
        cell.setOnClickListener { pick(model) }

        findViewById<FlowLayout>(R.id.flowLayout).addView(cell)
    }

    /**
     * The row is added before the flow is rebuilt and the listener is called, so onChoose sees the
     * updated path.
     */
    private fun pick(model: CategoryModel) {
        selectedCategoriesAdapter.addData(listOf(model), false)

        extractChildCategories(model)

        onChoose?.invoke(Category.getCategory(model.id)!!)
    }

    /**
     * The flow is always emptied first, so picking a leaf, or any pick in root-only mode, leaves
     * no buttons.
     */
    private fun extractChildCategories(model: CategoryModel) {
        findViewById<FlowLayout>(R.id.flowLayout).removeAllViews()
        flowCategories.clear()
        if (!onlyRootCategories && model.categories != null) {
            model.categories?.let { flowCategories = createModels(it) }
        }
        flowDataSetChanged()
    }

    private fun unpick(model: CategoryModel) {
        extractPreviousLevelCategories(model)
        // With nothing left selected (or no onChoose listener), report the selection as cleared
        if (selectedCategoriesAdapter.data.lastOrNull()?.let { onChoose?.invoke(it.category) } == null) {
            onUnchoose?.invoke()
        }
    }

    /**
     * With the path [A, B, C], tapping B removes B and C, the flow shows A's children, and unpick
     * then reports A.
     */
    private fun extractPreviousLevelCategories(model: CategoryModel) {
        flowCategories.clear()
        findViewById<FlowLayout>(R.id.flowLayout).removeAllViews()

        selectedCategoriesAdapter.data.let {
            it.subList(it.indexOf(model), it.size)
        }.forEach { selectedCategoriesAdapter.removeData(it, true) }

        if (selectedCategoriesAdapter.data.isEmpty()) {
            flowCategories = createModels(allCategories)
        } else {
            extractChildCategories(selectedCategoriesAdapter.data.last())
        }
        flowDataSetChanged()
    }

    /**
     * Old buttons are removed first so that rebuilding never duplicates a cell.
     */
    private fun flowDataSetChanged() {
        findViewById<FlowLayout>(R.id.flowLayout).removeAllViews()
        flowCategories.forEach { setupCell(it) }
    }

    fun clear() {
        flowCategories = createModels(allCategories)
        flowDataSetChanged()

        selectedCategoriesAdapter.clearData()
        selectedCategoriesAdapter.notifyDataSetChanged()
    }
}
