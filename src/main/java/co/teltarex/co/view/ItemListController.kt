/*
 * Builds a vertical list of rows inside the given LinearLayout and keeps each row's view holder
 * paired with its params object. Every add method appends the pair to a per-kind list, binds it
 * with the matching update method at the new last index, attaches the row view and then appends an
 * optional divider. Update methods can be called again by index to rebind a row. Check and
 * double-check rows share checkMode, which decides how a tap changes isChecked across rows of the
 * same kind; the result is stored in the params, rebound and reported through onCheck.
 */
package co.teltarex.co.view

import android.text.Spannable
import android.text.SpannableString
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import co.teltarex.co.R
import co.teltarex.co.adapter.base.ModelAdapterViews.DoubleCheckRow
import co.teltarex.co.adapter.base.ModelAdapterViews.SectionHeaderRow
import co.teltarex.co.adapter.base.ModelAdapterViews.SimpleCheckRow
import co.teltarex.co.adapter.base.ModelAdapterViews.SimplePictureRow
import co.teltarex.co.adapter.base.ModelAdapterViews.SimpleRow
import co.teltarex.co.extension.colorFromAttrId
import co.teltarex.co.extension.colorify
import co.teltarex.co.extension.dp
import co.teltarex.co.extension.setImageUrl
import co.teltarex.co.extension.visibleOrGone
import co.teltarex.co.view.ItemListController.CheckMode.Any
import co.teltarex.co.view.ItemListController.CheckMode.AtLeastOne
import co.teltarex.co.view.ItemListController.CheckMode.Single
import co.teltarex.co.view.ItemListController.Divider.BIG
import co.teltarex.co.view.ItemListController.Divider.DEFAULT
import co.teltarex.co.view.ItemListController.Divider.DEFAULT_SPACED
import co.teltarex.co.view.ItemListController.Divider.FULL
import co.teltarex.co.view.ItemListController.Divider.NONE
import co.teltarex.co.view.ItemListController.Divider.SPACED

@Suppress("MemberVisibilityCanBePrivate", "unused")
class ItemListController(private val rootLayout: LinearLayout) {

    /**
     * Used only to inflate the divider layouts; rows build their own views from rootLayout.
     */
    private val inflater = LayoutInflater.from(rootLayout.context)

    /**
     * Read when a row is tapped, not when it is bound, so changing it also affects rows that were
     * added earlier.
     */
    var checkMode: CheckMode = Any

    // rows and params
    val sectionHeaderRows = mutableListOf<Pair<SectionHeaderRow, SectionHeaderRowParams>>()
    /**
     * Each list keeps insertion order per row kind, and update methods index into these lists, not
     * into rootLayout's children. The second element is the same params object that the tap
     * handlers change.
     */
    val checkRows = mutableListOf<Pair<SimpleCheckRow, SimpleCheckRowParams>>()
    val simpleRows = mutableListOf<Pair<SimpleRow, SimpleRowParams>>()
    val pictureRows = mutableListOf<Pair<SimplePictureRow, SimplePictureRowParams>>()
    val doubleCheckRows = mutableListOf<Pair<DoubleCheckRow, DoubleCheckRowParams>>()

    /**
     * Any toggles freely. Single checks the tapped row and clears the others, and tapping a
     * checked row leaves it checked. AtLeastOne toggles but refuses to uncheck the only checked
     * row.
     */
    enum class CheckMode {
        Any, Single, AtLeastOne
    }

    /**
     * NONE adds nothing; DEFAULT_SPACED is a default divider between two 12dp spacers, all in one
     * wrapper.
     */
    enum class Divider {
        DEFAULT, FULL, BIG, NONE, DEFAULT_SPACED, SPACED
    }

    fun addSectionHeaderRow(
        params: SectionHeaderRowParams,
        divider: Divider = NONE,
    ) {
        val row = SectionHeaderRow(rootLayout)
        sectionHeaderRows.add(row to params)
        // The pair was just appended, so lastIndex is its index; binding happens before the view
        // is attached.
        updateSectionHeaderRow(sectionHeaderRows.lastIndex, params)
        rootLayout.addView(row.rootView)
        addDivider(divider)
    }

    fun updateSectionHeaderRow(rowIndex: Int, params: SectionHeaderRowParams) {
        sectionHeaderRows[rowIndex].first.apply {
            tvHeader.text = params.mainText
            tvDescription.setText(params.description, TextView.BufferType.SPANNABLE)
            // A null or empty description hides the field rather than leaving a blank line.
            tvDescription.visibleOrGone(!params.description.isNullOrEmpty())
            vSpaceTop.visibleOrGone(params.hasTopSpace)
            vTopDivider.visibleOrGone(params.hasTopDivider)
        }
    }

    fun addSimpleRow(
        params: SimpleRowParams,
        divider: Divider = NONE,
    ) {
        val row = SimpleRow(rootLayout)
        simpleRows.add(row to params)
        updateSimpleRow(simpleRows.lastIndex, params)
        rootLayout.addView(row.rootView)
        addDivider(divider)
    }

    fun updateSimpleRow(rowIndex: Int, params: SimpleRowParams) {
        simpleRows[rowIndex].first.apply {
            tvMain.text = params.mainText
            tvDescription.text = params.descriptionText
            tvDescription.visibleOrGone(!params.descriptionText.isNullOrEmpty())
            ivLeft.visibleOrGone(params.leftIconResId != null)
            ivRight.visibleOrGone(params.rightIconResId != null)
            // The listener is replaced on every update, so it always runs the callback from the
            // most recent params.
            rootView.setOnClickListener { params.onRowClick?.invoke() }
            params.leftIconResId?.let { ivLeft.setImageResource(it) }
            params.rightIconResId?.let { ivRight.setImageResource(it) }
            params.leftIconOverlayColor?.let { ivLeft.colorify(it) }
            params.mainTextColor?.let { tvMain.setTextColor(it) }
            params.descriptionColor?.let { tvDescription.setTextColor(it) }
            // One value is used for both height and width, giving a square icon; requestLayout
            // makes the size change take effect.
            params.rightIconSize?.let {
                ivRight.layoutParams.height = it
                ivRight.layoutParams.width = it
                ivRight.requestLayout()
            }
            params.leftIconSize?.let {
                ivLeft.layoutParams.height = it
                ivLeft.layoutParams.width = it
                ivLeft.requestLayout()
            }
        }
    }

    fun addPictureRow(
        params: SimplePictureRowParams,
        divider: Divider = DEFAULT,
    ) {
        val row = SimplePictureRow(rootLayout)
        pictureRows.add(row to params)
        updatePictureRow(pictureRows.lastIndex, params)
        rootLayout.addView(row.rootView)
        addDivider(divider)
    }

    fun updatePictureRow(rowIndex: Int, params: SimplePictureRowParams) {
        pictureRows[rowIndex].first.apply {
            tvMain.text = params.mainText
            rootView.setOnClickListener { params.onRowClick?.invoke() }
            // If both are set, the resource is applied first and the URL image is requested after
            // it.
            params.imageResId?.let { ivImage.setImageResource(it) }
            params.imageUrl?.let { ivImage.setImageUrl(it) }
        }
    }

    fun addCheckRow(
        params: SimpleCheckRowParams,
        divider: Divider = DEFAULT,
    ) {
        val row = SimpleCheckRow(rootLayout)
        checkRows.add(row to params)
        updateCheckRow(checkRows.lastIndex, params)
        rootLayout.addView(row.rootView)
        addDivider(divider)
    }

    fun updateCheckRow(rowIndex: Int, params: SimpleCheckRowParams) {
        checkRows[rowIndex].first.apply {
            tvText.text = params.mainText
            // The checked state is set through post, so it is applied later on the UI thread
            // rather than during binding.
            checkBox.post { checkBox.isChecked = params.isChecked }
            ivIcon.visibleOrGone(params.imageResId)
            params.imageResId?.let { ivIcon.setImageResource(it) }
            // checkedCount is taken before any change. Example in AtLeastOne with row 0 checked
            // and row 1 not: tapping row 0 sees a count of 1 and returns; tapping row 1 checks it,
            // leaving two checked.
            val onClick: () -> Unit = onClick@{
                val checkedRows = checkRows.filter { it.second.isChecked }
                val checkedCount = checkedRows.size
                when (checkMode) {
                    Any -> params.isChecked = !params.isChecked
                    Single -> {
                        if (params.isChecked.not()) {
                            // The destructured params shadows the tapped row's params; each other
                            // row is cleared and rebound, which also reinstalls its listeners.
                            checkRows.forEachIndexed { index, (_, params) ->
                                if (index != rowIndex) {
                                    params.isChecked = false
                                    updateCheckRow(index, params)
                                }
                            }
                            params.isChecked = true
                        }
                    }
                    AtLeastOne -> {
                        // An early return skips both rebinding and onCheck, so the refused tap has
                        // no visible effect.
                        if (params.isChecked && checkedCount == 1) return@onClick
                        else params.isChecked = !params.isChecked
                    }
                }
                // In Single mode a tap on an already checked row still reaches here, so it rebinds
                // and calls onCheck with true.
                updateCheckRow(rowIndex, params)
                params.onCheck?.invoke(params.isChecked)
            }
            checkBox.setOnClickListener {
                // A CheckBox toggles itself before its click listener runs. Flipping it back here
                // leaves the displayed state to the value posted by the rebinding.
                checkBox.isChecked = !checkBox.isChecked
                onClick()
            }
            rootView.setOnClickListener { onClick() }
        }
    }

    fun addDoubleCheckRow(
        params: DoubleCheckRowParams,
        divider: Divider = DEFAULT,
    ):  DoubleCheckRow {
        val row = DoubleCheckRow(rootLayout)
        doubleCheckRows.add(row to params)
        updateDoubleCheckRow(doubleCheckRows.lastIndex, params)
        rootLayout.addView(row.rootView)
        addDivider(divider)
        return row
    }

    /**
     * Follows the same tap rules as updateCheckRow, but over doubleCheckRows, and adds the
     * description and info icon.
     */
    fun updateDoubleCheckRow(rowIndex: Int, params: DoubleCheckRowParams) {
        doubleCheckRows[rowIndex].first.apply {
            tvText.text = params.mainText
            tvDescription.text = params.description
            checkBox.post { checkBox.isChecked = params.isChecked }
            ivInfo.visibleOrGone(params.hasInfoIcon)
            // The info icon has its own listener, so tapping it runs onInfoIconTap instead of
            // toggling the row.
            ivInfo.setOnClickListener { params.onInfoIconTap?.invoke() }
            val onClick: () -> Unit = onClick@{
                val checkedRows = doubleCheckRows.filter { it.second.isChecked }
                val checkedCount = checkedRows.size
                when (checkMode) {
                    Any -> params.isChecked = !params.isChecked
                    Single -> {
                        if (params.isChecked.not()) {
                            doubleCheckRows.forEachIndexed { index, (_, params) ->
                                if (index != rowIndex) {
                                    params.isChecked = false
                                    updateDoubleCheckRow(index, params)
                                }
                            }
                            params.isChecked = true
                        }
                    }
                    AtLeastOne -> {
                        if (params.isChecked && checkedCount == 1) return@onClick
                        else params.isChecked = !params.isChecked
                    }
                }
                updateDoubleCheckRow(rowIndex, params)
                params.onCheck?.invoke(params.isChecked)
            }
            checkBox.setOnClickListener {
                checkBox.isChecked = !checkBox.isChecked
                onClick()
            }
            rootView.setOnClickListener { onClick() }
        }
    }

    /**
     * The pair is found with equals, so pass an entry taken from doubleCheckRows.
     */
    fun remove(row: Pair<DoubleCheckRow, DoubleCheckRowParams>) {
        rootLayout.removeView(row.first.rootView)
        doubleCheckRows.remove(row)
        // Every remaining row is rebound so that its click closure captures its new index;
        // otherwise Single mode would skip the wrong row when clearing the others.
        doubleCheckRows.forEachIndexed { index, (_, params) -> updateDoubleCheckRow(index, params) }
    }

    /**
     * Returns null for NONE.
     */
    fun addDivider(divider: Divider): View? {
        return addDivider(divider, rootLayout)
    }

    private fun addDivider(divider: Divider, rootView: ViewGroup): View? {
        return when (divider) {
            // With attachToRoot set to true, inflate returns the container it attached to, not the
            // divider view itself.
            DEFAULT -> inflater.inflate(R.layout.view_divider, rootView, true)
            FULL -> inflater.inflate(R.layout.view_divider_full, rootView, true)
            BIG -> inflater.inflate(R.layout.view_divider_big, rootView, true)
            NONE -> null
            DEFAULT_SPACED -> {
                // The wrapper holds spacer, divider and spacer as one child, so the caller gets
                // back a single view for the whole group.
                val spacedWrapper = LinearLayout(rootView.context).apply { orientation = LinearLayout.VERTICAL }
                addDivider(SPACED, spacedWrapper)
                addDivider(DEFAULT, spacedWrapper)
                addDivider(SPACED, spacedWrapper)
                rootView.addView(spacedWrapper)
                spacedWrapper
            }
            SPACED -> {
                View(rootView.context).apply {
                    // Full width and 12dp high, converted through the dp extension.
                    layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 12.dp)
                    rootView.addView(this)
                }
            }
        }
    }

    /**
     * The secondary constructor wraps a plain String in a SpannableString, and hasTopDivider keeps
     * its default of true.
     */
    data class SectionHeaderRowParams(
        var mainText: String,
        var description: Spannable? = null,
        var hasTopSpace: Boolean = true,
        var hasTopDivider: Boolean = true,
    ) {
        constructor(
            mainText: String,
            description: String,
            hasTopSpace: Boolean
        ) : this(mainText, SpannableString(description), hasTopSpace)
    }

    /**
     * By default a right arrow icon is shown, and the default colors are looked up from theme
     * attributes when the params object is created.
     */
    data class SimpleRowParams(
        var mainText: String,
        var leftIconResId: Int? = null,
        var rightIconResId: Int? = R.drawable.ic_arrow_right,
        var mainTextColor: Int? = colorFromAttrId(R.attr.textColorPrimary),
        var leftIconOverlayColor: Int? = null,
        var leftIconSize: Int? = null,
        var rightIconSize: Int? = null,
        var descriptionText: String? = null,
        var descriptionColor: Int? = colorFromAttrId(R.attr.colorSecondary),
        var onRowClick: (() -> Unit)? = null,
    )

    data class SimplePictureRowParams(
        var mainText: String,
        var imageResId: Int? = null,
        var imageUrl: String? = null,
        var onRowClick: (() -> Unit)? = null,
    )

    /**
     * Open so that DoubleCheckRowParams can reuse isChecked and onCheck; isChecked is a var
     * because the tap handlers write to it.
     */
    open class SimpleCheckRowParams(
        var mainText: String,
        var isChecked: Boolean = false,
        var imageResId: Int? = null,
        var onCheck: ((checked: Boolean) -> Unit)? = null,
    )

    /**
     * Passes null for imageResId, so double-check rows never set an icon image through these
     * params.
     */
    class DoubleCheckRowParams(
        mainText: String,
        var description: String,
        isChecked: Boolean,
        val hasInfoIcon: Boolean = false,
        val onInfoIconTap: (() -> Unit)? = null,
        onCheck: ((checked: Boolean) -> Unit)? = null,
    ): SimpleCheckRowParams(mainText, isChecked, null, onCheck)
}
