/*
 * Shows search results as text rows, optionally highlighting the part of each name that matches
 * the user's query. Tapping a row's text hands that result to the pick callback.
 */
package co.teltarex.co.adapter

import co.teltarex.co.R
import co.teltarex.co.adapter.base.BaseRecyclerAdapter
import co.teltarex.co.adapter.base.BaseRecyclerAdapter.BaseSupportView
import co.teltarex.co.adapter.base.ModelAdapterViews
import co.teltarex.co.extension.colorFromAttrId
import co.teltarex.co.extension.indexOfLowerCaseMatch
import co.teltarex.co.model.interfaces.ISearchResult
import co.teltarex.co.utils.TextUtils

class SearchAdapter<M : ISearchResult>(val pick: ((M) -> Unit),
                                       var userInput: String,
                                       footer: BaseSupportView<ModelAdapterViews>? = null,
                                       private val highlightMatch: Boolean = true) :
        BaseRecyclerAdapter<M, ModelAdapterViews.SearchResultRow>(ModelAdapterViews.SearchResultRow::class, { _, _, _ -> }, footer = footer) {

    override fun setRowData(viewHolder: BaseViewHolder<out ModelAdapterViews.SearchResultRow>, model: M, pos: Int) {
        super.setRowData(viewHolder, model, pos)

        model.name.indexOfLowerCaseMatch(userInput)
        // With highlighting on, TextUtils builds styled text from the name and the current
        // userInput in the primary text color. Because userInput is a var, a changed query only
        // affects rows bound after the change.
        if (highlightMatch) {
            viewHolder.views.text.text = TextUtils.spannable(model.name,
                userInput,
                R.attr.textColorPrimary.colorFromAttrId())
        } else {
            viewHolder.views.text.text = model.name
            viewHolder.views.text.setTextColor(R.attr.textColorPrimary.colorFromAttrId())
        }
        // The listener sits on the text view rather than the row root, so only taps on the text
        // pick the result.
        viewHolder.views.text.setOnClickListener { pick(model) }
    }
}
