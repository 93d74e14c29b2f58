/*
 * Supplies the feed's root page and turns each feed action into a new flow controller. Search and
 * filter start FeedSearchFlowController, and selecting an item, deal or group starts the matching
 * detail controller with the selected id. The controller holds no state, so parceling writes a
 * single marker and unparceling builds a fresh instance.
 */
package co.teltarex.co.flowController

import android.os.Parcel
import android.os.Parcelable

import co.teltarex.co.fragment.base.IPage
import co.teltarex.co.fragment.feed.FeedFragment
import co.teltarex.co.model.FilterParams
import co.teltarex.co.utils.Navigation

class FeedFlowController: IFlowController, CreatesFlowControllerRootPage, FeedFragment.Navigable {

    override fun createRootPage(): IPage {
        // Navigation.createBaseFragment builds the page with this controller as navigable. The
        // cast to IPage throws if the result is not an IPage.
        return Navigation.createBaseFragment(FeedFragment::class, this) as IPage
    }

    override fun feedFragmentDidSearch(feedFragment: FeedFragment) {
        FeedSearchFlowController().start()
    }

    override fun feedFragmentDidSelectItem(feedFragment: FeedFragment, itemId: String) {
        ItemDetailFlowController(itemId).start()
    }

    override fun feedFragmentDidSelectDeal(feedFragment: FeedFragment, dealId: String) {
        DealDetailFlowController(dealId).start()
    }

    override fun feedFragmentDidSelectGroup(feedFragment: FeedFragment, groupId: String) {
        GroupDetailFlowController(groupId).start()
    }

    override fun feedFragmentDidFilter(feedFragment: FeedFragment, filterParams: FilterParams) {
        // Filtering reuses the search flow, starting it with the filter params instead of with no
        // arguments.
        FeedSearchFlowController().start(filterParams)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(1)
    }

    companion object {

        @JvmField val CREATOR: Parcelable.Creator<FeedFlowController> = object : Parcelable.Creator<FeedFlowController> {
            override fun createFromParcel(source: Parcel): FeedFlowController? {
                val hasValue = source.readInt()
                // A nonzero marker gives a new controller and 0 gives null. writeToParcel above
                // always writes 1.
                return if (hasValue != 0) {
                    FeedFlowController()
                } else {
                    null
                }
            }

            override fun newArray(size: Int): Array<FeedFlowController?> {
                return arrayOfNulls(size)
            }
        }
    }
}
