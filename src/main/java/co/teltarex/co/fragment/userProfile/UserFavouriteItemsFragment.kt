/*
 * Lists the signed-in user's favourite items, paging through the user service with
 * userManager.userId, so unlike the other profile tabs it takes no parameter (Unit). When an
 * item's favourite button is pressed, the item is dropped from the list and the list redrawn. Item
 * taps go to the host, which must implement Navigable.
 */
package co.teltarex.co.fragment.userProfile

import co.teltarex.co.R
import co.teltarex.co.extension.stringFromResId
import co.teltarex.co.fragment.ItemEntityListFragment
import co.teltarex.co.fragment.base.BaseListFragment
import co.teltarex.co.fragment.base.INavigable
import co.teltarex.co.fragment.base.PageParams
import co.teltarex.co.model.Item
import co.teltarex.co.model.Response

class UserFavouriteItemsFragment : ItemEntityListFragment<INavigable, Unit>() {
    override val pageParams =
        PageParams(
            this,
            stringFromResId(R.string.tab_title_favourite_items),
            "",
        )

    override fun getRemoteData(skip: Int, limit: Int, response: Response<List<Item>>) {
        userService.getFavouriteItems(userManager.userId, skip, response, limit)
    }

    override val emptyDataViewConfiguration: BaseListFragment.EmptyDataViewConfiguration
        get() = EmptyDataViewConfiguration(
            stringFromResId(R.string.empty_data_header_favourite_items_list_own),
            stringFromResId(R.string.empty_data_description_favourite_items_list_own),
            imageResourceId = R.drawable.ic_empty_favourite_items,
        )

    override fun afterFavButtonClick(item: Item) {
        // With ?. both calls are skipped while recyclerViewManager is null; otherwise the item is
        // removed and the whole list is refreshed.
        recyclerViewManager?.removeData(item, true)
        recyclerViewManager?.notifyDataSetChanged()
    }

    override fun onClick(item: Item) {
        (navigable as Navigable).userFavouriteItemsFragmentOnItem(this, item.id)
    }

    interface Navigable: INavigable {
        fun userFavouriteItemsFragmentOnItem(userFavouriteItemsFragment: UserFavouriteItemsFragment, itemId: String)
    }
}
