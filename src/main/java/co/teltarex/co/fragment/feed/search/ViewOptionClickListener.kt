/*
 * Opens a bottom dialog offering every FilterParams view type, then passes the chosen type to the
 * fragment's setResults and calls setupViewOption.
 */
package co.teltarex.co.fragment.feed.search

import android.view.View
import co.teltarex.co.R
import co.teltarex.co.extension.stringFromResId
import co.teltarex.co.model.FilterParams
import co.teltarex.co.view.dialogs.Dialogs

/**
 * Shows the dialog for choosing how the search results are displayed.
 */
private class ViewOptionClickListener(val fragment: SearchResultsFragment) : View.OnClickListener {
    override fun onClick(view: View) {
        // The result is force-unwrapped, so a null choice throws NullPointerException before
        // setResults or setupViewOption runs.
        Dialogs.showBottom(
            fragment.requireContext(),
            R.string.change_view_dialog_title.stringFromResId(),
            "",
            FilterParams.ViewType.values().asList(),
            fragment.userManager.recentSearchFilterViewType,
            false
        ) { fragment.setResults(it!!); fragment.setupViewOption() }
    }
}
