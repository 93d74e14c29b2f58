/*
 * Base for pages that list Items in a two-column grid, binding each model into an EntityBoxItem
 * cell. Subclasses must supply `onClick`. They may also override `afterFavButtonClick`, which runs
 * after the favourite state changes. Whether a cell can be favourited is decided by the
 * navigable's login check. The lazy `userManager` and `userService` are provided for subclasses.
 */
package co.teltarex.co.fragment

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.teltarex.co.adapter.base.BaseRecyclerAdapter
import co.teltarex.co.adapter.base.ModelAdapterViews
import co.teltarex.co.adapter.decorators.GridSpacingItemDecoration
import co.teltarex.co.extension.dp
import co.teltarex.co.extension.stringFromResId
import co.teltarex.co.fragment.base.BaseListFragment
import co.teltarex.co.fragment.base.INavigable
import co.teltarex.co.fragment.base.IPage
import co.teltarex.co.fragment.base.PageParams
import co.teltarex.co.manager.Manager
import co.teltarex.co.manager.interfaces.IUserManager
import co.teltarex.co.model.Item
import co.teltarex.co.net.Service
import co.teltarex.co.net.abstract_.IUserService
import co.teltarex.co.R
import kotlin.reflect.KClass

abstract class ItemEntityListFragment<TNavigable : INavigable, TInput> : BaseListFragment<Item, ModelAdapterViews.EntityBoxItem, TNavigable, TInput>(), IPage {

    override val pageParams: PageParams =
            PageParams(
                    fragment = this,
                    tabMainText = R.string.user_profile_items.stringFromResId(),
                    tabDescriptionText = "")

    override val viewClass: KClass<ModelAdapterViews.EntityBoxItem> = ModelAdapterViews.EntityBoxItem::class

    /**
     * Each access creates a new manager, so read it once when attaching to the RecyclerView.
     */
    override val layoutManager: RecyclerView.LayoutManager
            get() = GridLayoutManager(requireContext(), 2)

    /**
     * Like the layout manager, a new decoration is built on each access. Its column count of 2
     * matches the grid.
     */
    override val itemDecorator: RecyclerView.ItemDecoration?
            get() = GridSpacingItemDecoration(2, 16.dp, true)

    @Suppress("UNUSED_PARAMETER")
    override fun setRowData(viewHolder: BaseRecyclerAdapter.BaseViewHolder<out ModelAdapterViews.EntityBoxItem>, model: Item, position: Int) {
        viewHolder.views.entity.set(model)
        viewHolder.views.entity.onFavouriteChanged = {
            afterFavButtonClick(model)
        }
        viewHolder.views.entity.setIsFavouritable {
            navigable.isRequiredUserLoginAccessEnabled()
        }
        viewHolder.views.entity.setClickable {
            onClick(model)
        }
    }

    open fun afterFavButtonClick(item: Item) {}

    abstract fun onClick(item: Item)

    /**
     * Resolved through Manager on first access and then reused.
     */
    protected val userManager: IUserManager by lazy { Manager.get(IUserManager::class.java) }

    protected val userService: IUserService by lazy { Service.get(IUserService::class.java) }
}
