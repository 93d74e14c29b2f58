/*
 * Shows the items of the user whose id is in Param, loaded page by page through
 * userService.getItems with the list's skip and limit. Each row binds an Item into an
 * EntityBoxItem view, and clicks are passed to the host. When the list is empty, one of two
 * empty-state setups is chosen, depending on whether Param's userId is the signed-in user. Only
 * the own-profile setup has a button, and it asks the host to add an item. The host navigable is
 * cast to Navigable, so the host must implement that interface.
 */
package co.teltarex.co.fragment.userProfile

import android.os.Parcelable
import co.teltarex.co.R
import co.teltarex.co.adapter.base.BaseRecyclerAdapter
import co.teltarex.co.adapter.base.ModelAdapterViews
import co.teltarex.co.extension.stringFromResId
import co.teltarex.co.fragment.ItemEntityListFragment
import co.teltarex.co.fragment.base.BaseListFragment
import co.teltarex.co.fragment.base.INavigable
import co.teltarex.co.fragment.base.IPage
import co.teltarex.co.fragment.base.PageParams
import co.teltarex.co.model.Item
import co.teltarex.co.model.Response
import kotlinx.android.parcel.Parcelize

class UserItemsFragment : ItemEntityListFragment<INavigable, UserItemsFragment.Param>(), IPage {

    override val pageParams: PageParams = PageParams(
        fragment = this,
        tabMainText = stringFromResId(R.string.user_profile_items),
        tabDescriptionText = ""
    )

    @Parcelize
    data class Param(val userId: String) : Parcelable

    interface Navigable : INavigable {
        fun userItemsFragmentOnItem(userItemsFragment: UserItemsFragment, itemId: String)
        fun userItemsFragmentAddItem(userItemsFragment: UserItemsFragment)
    }

    override val nonSignedUserAccessAllowed get() = true

    override val viewClass get() = ModelAdapterViews.EntityBoxItem::class

    private fun isCurrentUser(): Boolean {
        // A missing Param compares as null, so it matches only if userId is also null.
        return userManager.userId == (param as Param?)?.userId
    }

    /**
     * Favouritability is given as a lambda, so the host's login-access check runs when the view
     * asks, not when the row is bound; the click lambda captures this row's model.
     */
    override fun setRowData(viewHolder: BaseRecyclerAdapter.BaseViewHolder<out ModelAdapterViews.EntityBoxItem>, model: Item, position: Int) {
        (viewHolder.views as ModelAdapterViews.EntityBoxItem).entity.set(model)
        (viewHolder.views as ModelAdapterViews.EntityBoxItem).entity.setIsFavouritable { (navigable as Navigable).isRequiredUserLoginAccessEnabled() }
        (viewHolder.views as ModelAdapterViews.EntityBoxItem).entity.setClickable { onClick(model) }
    }

    /**
     * The param must be a Param here, because the non-null cast throws otherwise; skip and limit
     * come straight from the base list's paging.
     */
    override fun getRemoteData(skip: Int, limit: Int, response: Response<List<Item>>) {
        userService.getItems((param as Param).userId, skip, response, true, limit)
    }

    /**
     * This is a getter, so the choice is made again on each read and follows the current
     * userManager.userId rather than the value at creation.
     */
    override val emptyDataViewConfiguration: BaseListFragment.EmptyDataViewConfiguration get() {
        return if (isCurrentUser()) ownEmptyDataViewConfiguration else userEmptyDataViewConfiguration
    }

    /**
     * Each read builds a fresh configuration, and its button sends the host
     * userItemsFragmentAddItem with this fragment.
     */
    private val ownEmptyDataViewConfiguration get() = BaseListFragment.EmptyDataViewConfiguration(
        headerText = stringFromResId(R.string.empty_data_no_items_header_own),
        descriptionText = stringFromResId(R.string.empty_data_no_items_subheader_own),
        buttonText = stringFromResId(R.string.empty_data_no_items_button),
        buttonAction = { (navigable as Navigable).userItemsFragmentAddItem(this) },
        imageResourceId = R.drawable.ic_empty_items
    )

    /**
     * No button text or action is set, so visitors see only the header, the description and the
     * image.
     */
    private val userEmptyDataViewConfiguration get() = BaseListFragment.EmptyDataViewConfiguration(
        headerText = stringFromResId(R.string.empty_data_no_items_header_user),
        descriptionText = stringFromResId(R.string.empty_data_no_items_subheader_user),
        imageResourceId = R.drawable.ic_empty_items
    )

    override fun onClick(item: Item) = (navigable as Navigable).userItemsFragmentOnItem(this, item.id)
}
