/*
 * Drives navigation between a search screen, a results screen and a filters screen. Each screen
 * reports user actions through its Navigable callbacks, and this controller answers by pushing,
 * popping or updating fragments in the activity's stack. Picking an item, group or user hands off
 * to a matching detail flow controller. New filters are written into a results fragment already on
 * the stack before the current screen is popped. The controller holds no fields, so its parcel
 * form is a single marker int.
 */
package co.teltarex.co.flowController

import android.os.Parcel
import android.os.Parcelable
import co.teltarex.co.extension.getLast
import co.teltarex.co.extension.getPreviousOf
import co.teltarex.co.extension.getPreviousOfFirstOccurrenceOf
import co.teltarex.co.extension.popToFragment
import co.teltarex.co.fragment.feed.search.FiltersFragment
import co.teltarex.co.fragment.feed.search.SearchFragment
import co.teltarex.co.fragment.feed.search.SearchResultsFragment
import co.teltarex.co.model.FilterParams
import co.teltarex.co.utils.Navigation

class FeedSearchFlowController() : IFlowController, SearchFragment.Navigable, SearchResultsFragment.Navigable, FiltersFragment.Navigable {

    fun start() {
        // Opens an empty search screen with a vertical animation.
        Navigation.switchFragmentInActivity(activity, SearchFragment::class, SearchFragment.Param(), this, Navigation.Animation.VERTICAL)
    }

    /**
     * Skips the search screen and shows results for the given filters at once.
     */
    fun start(filterParams: FilterParams) {
        Navigation.switchFragmentInActivity(activity, SearchResultsFragment::class, SearchResultsFragment.Param(filterParams), this)
    }

    /* SearchFragment.Navigable */

    override fun searchFragmentDidClose(searchFragment: SearchFragment) {
        Navigation.pop(activity)
    }

    override fun searchFragmentDidSelectItem(searchFragment: SearchFragment, itemId: String) {
        ItemDetailFlowController(itemId).start()
    }

    override fun searchFragmentDidSelectGroup(searchFragment: SearchFragment, groupId: String) {
        GroupDetailFlowController(groupId).start()
    }

    override fun searchFragmentDidSelectUser(searchFragment: SearchFragment, userId: String) {
        UserDetailFlowController(userId).start()
    }

    override fun searchFragmentDidSearch(searchFragment: SearchFragment, filterParams: FilterParams) {
        // The safe cast turns any non-results fragment below the search screen into null, so a
        // fresh results screen is pushed in that case.
        val previousSearchFragment = Navigation.getPreviousOf(SearchFragment::class, activity) as? SearchResultsFragment?
        if (previousSearchFragment != null) {
            // The filter is set before popping so the revealed results screen already reflects the
            // new search.
            previousSearchFragment.setFilter(filterParams)
            Navigation.pop(activity)
        }
        else {
            Navigation.switchFragmentInActivity(activity, SearchResultsFragment::class, SearchResultsFragment.Param(filterParams), this)
        }
    }

    /* SearchResultsFragment.Navigable */

    override fun searchResultsFragmentDidSelectItem(searchResultsFragment: SearchResultsFragment, itemId: String) {
        ItemDetailFlowController(itemId).start()
    }

    override fun searchResultsFragmentDidSelectGroup(searchResultsFragment: SearchResultsFragment, groupId: String) {
        GroupDetailFlowController(groupId).start()
    }

    override fun searchResultsFragmentDidSelectUser(searchResultsFragment: SearchResultsFragment, userId: String) {
        UserDetailFlowController(userId).start()
    }

    override fun searchResultsFragmentDidEditSearchText(searchResultsFragment: SearchResultsFragment, keyword: String) {
        // Reopens the search screen prefilled with the current keyword, using a fade instead of
        // the vertical slide.
        Navigation.switchFragmentInActivity(activity, SearchFragment::class, SearchFragment.Param(keyword), this, Navigation.Animation.ALPHA)
    }

    override fun searchResultsFragmentDidFilter(searchResultsFragment: SearchResultsFragment, filterParams: FilterParams) {
        // The filter params themselves are the filters screen's parameter object.
        Navigation.switchFragmentInActivity(activity, FiltersFragment::class, filterParams, this, Navigation.Animation.VERTICAL)
    }

    override fun searchResultsFragmentDidCancel(searchResultsFragment: SearchResultsFragment) {
        // If results were reached from a search screen, a single pop would land back on search.
        // Instead the stack unwinds to the fragment before the first search screen. Example: with
        // the stack Feed, Search, Results, it returns to Feed.
        val previousFragment = Navigation.getPreviousOf(SearchResultsFragment::class, activity)
        if (previousFragment is SearchFragment) {
            val firstSearchFragment = Navigation.getPreviousOfFirstOccurrenceOf(SearchFragment::class, activity)
            // When nothing lies before the first search screen, no pop happens.
            if (firstSearchFragment != null) {
                Navigation.popToFragment(firstSearchFragment, activity)
            }
        }
        else {
            Navigation.pop(activity)
        }
    }

    /* FiltersFragment.Navigable */

    override fun filtersFragmentDidFilter(filtersFragment: FiltersFragment, filterParams: FilterParams) {
        // If no results fragment is on the stack, the new filter is dropped, but the filters
        // screen still closes.
        val searchResultsFragment = Navigation.getLast(SearchResultsFragment::class, activity) as SearchResultsFragment?
        searchResultsFragment?.setFilter(filterParams)
        Navigation.pop(activity)
    }

    /* Parcelable */

    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Writes a nonzero marker; createFromParcel rebuilds a fresh controller on nonzero and
        // returns null on zero.
        parcel.writeInt(1)
    }

    companion object {
        @Suppress("unused")
        @JvmField
        val CREATOR = object : Parcelable.Creator<FeedSearchFlowController> {

            override fun createFromParcel(`in`: Parcel): FeedSearchFlowController? {
                return if (`in`.readInt() != 0) {
                    FeedSearchFlowController()
                } 
                else {
                    null
                }
            }

            override fun newArray(size: Int) : Array<FeedSearchFlowController?> {
                return arrayOfNulls(size)
            }
        }
    }
}
