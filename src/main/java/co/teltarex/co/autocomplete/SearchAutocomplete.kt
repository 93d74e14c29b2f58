/*
 * Runs a debounced search box. Typing into the InputView inside searchContainer schedules a load
 * 750 ms later, and the manager's loader calls the subclass's getData with the current text and
 * paging values. Results are shown through SearchAdapter. Tapping a result goes to pick, which
 * records the choice in picked and reports it through afterPick. While something is picked, typing
 * clears the list instead of searching, and a deletion or the clear action resets the pick.
 */
package co.teltarex.co.autocomplete

import android.content.Context
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import co.teltarex.co.R
import co.teltarex.co.adapter.SearchAdapter
import co.teltarex.co.adapter.base.BaseRecyclerAdapter
import co.teltarex.co.adapter.base.ModelAdapterViews
import co.teltarex.co.adapter.base.ModelAdapterViews.SearchResultRow
import co.teltarex.co.extension.getFullText
import co.teltarex.co.extension.visibleOrInvisible
import co.teltarex.co.model.Response
import co.teltarex.co.model.interfaces.ISearchResult
import co.teltarex.co.view.RecyclerViewManager
import co.teltarex.co.view.input.InputView

import com.google.android.material.card.MaterialCardView

abstract class SearchAutocomplete<M : ISearchResult>(
    var searchContainer: View, val afterPick: (M?) -> Unit,
    val context: Context,
    private val highlightMatch: Boolean = true
) {

    /**
     * True only after a non-null pick. While it is set, text changes clear the list instead of
     * searching, and the empty view hides its text card.
     */
    internal var picked = false
    internal val searchAdapter by lazy {
        SearchAdapter(::pick, "", createFooter(), highlightMatch)
    }

    private val layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)

    val handler = Handler()

    private val recyclerView: RecyclerView
        get() = searchContainer.findViewById(R.id.recyclerView)

    /**
     * The loader reads the input's full text when the load actually runs, so a delayed load
     * searches the latest text, not the text from when it was scheduled.
     */
    internal val recyclerViewManager: RecyclerViewManager<M, SearchResultRow> by lazy {
        RecyclerViewManager<M, SearchResultRow>(
            searchAdapter,
            { skip, limit, response ->
                getData(searchContainer.findViewById<InputView>(R.id.vInput).etInput.getFullText(), skip, limit, response)
            },
            {}
        )
    }

    /**
     * This runs inside the base constructor, before subclass properties are initialised, so
     * setupEmpty and createFooter overrides must not rely on them. setupRV runs first so the
     * RecyclerView already has its adapter and layout manager.
     */
    init {
        setupRV()
        setupManager()
        setupEditText()
    }

    open fun createFooter(): BaseRecyclerAdapter.BaseSupportView<ModelAdapterViews>? {
        return null
    }

    fun pick(model: M?) {
        picked = model != null
        afterPick.invoke(model)
        if (model != null) {
            searchContainer.findViewById<InputView>(R.id.vInput).etInput.clearFocus()
        }
    }

    private fun setupEditText() {
        searchContainer.findViewById<InputView>(R.id.vInput).etInput.addTextChangedListener(object :
            TextWatcher {
            private var previousTextLength = 0
            override fun afterTextChanged(s: Editable?) {
                // Shorter text means a deletion, which drops the current pick. A replacement of
                // the same length keeps it.
                if (s!!.length < previousTextLength) {
                    pick(null)
                }
                searchAdapter.userInput = s.toString()
                // Posted runnables carry what 0, so this cancels the pending search. Typing "abc"
                // quickly runs a single load, 750 ms after the "c".
                handler.removeMessages(0)
                if (!picked) {
                    handler.postDelayed({
                        recyclerViewManager.getData(false, true, true)
                    }, 750)
                } else {
                    recyclerViewManager.clearData()
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                previousTextLength = s!!.length
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
        searchContainer.findViewById<InputView>(R.id.vInput).setOnTextCleared {
            picked = false
            afterPick.invoke(null)
        }
    }

    private fun setupManager() {

        val tvText = searchContainer.findViewById<TextView>(R.id.tvText)
        setupEmpty(tvText)
        recyclerViewManager.onCreateView(recyclerView, ::getEmptyView, layoutManager)
        recyclerViewManager.getData(false)
    }

    private fun setupRV() {
        recyclerView.adapter = searchAdapter
        recyclerView.setLayoutManager(layoutManager)
    }

    private fun getEmptyView(): View {
        searchContainer.findViewById<View>(R.id.vEmpty).findViewById<MaterialCardView>(R.id.vText)
            .visibleOrInvisible(!picked)
        return searchContainer.findViewById<View>(R.id.vEmpty)
    }

    abstract fun setupEmpty(textView: TextView)

    /**
     * Loads the results matching [search] and delivers them through [response].
     * */
    abstract fun getData(search: String, skip: Int, limit: Int, response: Response<List<M>>)
}
