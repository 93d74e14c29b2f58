/*
 * Supplies university suggestions to the generic search autocomplete. It fetches the full
 * university list from the partners service once, caches it, and filters it locally on each query.
 * The footer row shows a "can't find" message, and a tap on it is forwarded to onEmptyClick.
 */
package co.teltarex.co.autocomplete

import android.content.Context
import android.view.View
import android.widget.TextView
import co.teltarex.co.R
import co.teltarex.co.adapter.base.BaseRecyclerAdapter
import co.teltarex.co.adapter.base.ModelAdapterViews
import co.teltarex.co.extension.colorFromAttrId
import co.teltarex.co.extension.stringFromResId
import co.teltarex.co.model.Response
import co.teltarex.co.model.University
import co.teltarex.co.net.Service
import co.teltarex.co.net.abstract_.IPartnersService
import co.teltarex.co.utils.TextUtils

class UniversitySearchAutocomplete(searchContainer: View, afterPick: (t: University?) -> Unit, context: Context, private val onGetInitialData: (() -> Unit)? = null) : SearchAutocomplete<University>(searchContainer, afterPick, context) {
    var onEmptyClick: (() -> Unit)? = null
    /**
     * Filled by the first successful fetch. While it is null, each query starts a new fetch.
     */
    private var universities: List<University>? = null
    private val partnersService: IPartnersService
        get() = Service.get(IPartnersService::class.java)


    override fun getData(search: String, skip: Int, limit: Int, response: Response<List<University>>) {
        // The whole filtered list is returned on the first page, so any later page (skip above
        // zero) answers empty and limit is never applied.
        if (skip != 0) {
            response.onResponse(emptyList())
            return
        }
        if (universities != null)
            response.onResponse(search(search))
        else
            partnersService.getUniversities(Response({ data ->
                val getInitial = universities == null
                universities = data
                response.onResponse(search(search))
                if (getInitial)
                    onGetInitialData?.invoke()
            }, response.onError))
    }

    override fun createFooter(): BaseRecyclerAdapter.BaseSupportView<ModelAdapterViews> {
        // The footer uses the search-empty row layout, and its text and click handling come from
        // setupEmpty.
        return BaseRecyclerAdapter.BaseSupportView.createFooter(ModelAdapterViews.SearchResultEmptyRow::class, true, {
            setupEmpty(it.views.tvText)
        })
    }

    override fun setupEmpty(textView: TextView) {
        val cantFindText = stringFromResId(R.string.university_option_cant_find_uni)
        val pressHereText = stringFromResId(R.string.login_press_here)
        val fullText = "$cantFindText $pressHereText"
        // The press-here text is passed separately so TextUtils.spannable can style it, but the
        // click listener sits on the whole TextView.
        textView.text = TextUtils.spannable(fullText, pressHereText, colorFromAttrId(R.attr.textColorPrimary), R.font.sofia_pro_regular)
        textView.setOnClickListener { onEmptyClick?.invoke() }
    }

    /**
     * Does a case-insensitive substring match on either name or short name. For example, "tech"
     * matches a name containing "Technology". Returns an empty list while nothing is cached.
     */
    private fun search(keyword: String): List<University> {
        return universities?.filter { university ->
            university.name.toLowerCase().contains(keyword.toLowerCase()) ||
                    university.shortName.toLowerCase().contains(keyword.toLowerCase())
        } ?: emptyList()
    }
}
