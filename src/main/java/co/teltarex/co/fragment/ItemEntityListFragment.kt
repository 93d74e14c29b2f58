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
import co.teltarex.co.model.interfaces.IHasId
import co.teltarex.co.net.Service
import co.teltarex.co.net.abstract_.IUserService
import co.teltarex.co.R
import kotlin.reflect.KClass

abstract class ItemEntityListFragment<TNavigable : INavigable, TInput> : BaseListFragment(), IPage {

    override val pageParams: PageParams =
            PageParams(
                    fragment = this,
                    title = R.string.user_profile_items.stringFromResId(),
                    description = "")

    override val viewClass: KClass<out ModelAdapterViews> = ModelAdapterViews.EntityBoxItem::class

    /**
     * The span count must match the 2 columns given to GridSpacingItemDecoration, or the spacing
     * is computed for the wrong grid.
     */
    override fun getLayoutManager(): RecyclerView.LayoutManager
            = GridLayoutManager(requireContext(), 2)

    override fun getItemDecorator(): RecyclerView.ItemDecoration?
            = GridSpacingItemDecoration(2, 16.dp, true)

    @Suppress("UNCHECKED_CAST")
    override fun setRowData(holder: BaseRecyclerAdapter.BaseViewHolder<*>, id: IHasId, position: Int) {
        // Relies on every row being an Item bound to EntityBoxItem views, matching viewClass; any
        // other row type throws ClassCastException.
        setRowData(holder as BaseRecyclerAdapter.BaseViewHolder<ModelAdapterViews.EntityBoxItem>, id as Item, position)
    }

    @Suppress("UNUSED_PARAMETER")
    open fun setRowData(viewHolder: BaseRecyclerAdapter.BaseViewHolder<ModelAdapterViews.EntityBoxItem>, model: Item, position: Int) {
        viewHolder.views.entity.set(model)
        viewHolder.views.entity.setOnFavouriteChanged {
            afterFavButtonClick(model)
        }
        viewHolder.views.entity.setIsFavouritable {
            // Checked through the navigable each time favouriting is attempted, so it follows the
            // current login state.
            navigable.isRequiredUserLoginAccessEnabled()
        }
        viewHolder.views.entity.setClickable {
            onClick(model)
        }
    }

    /**
     * No-op by default; subclasses override it to react after a favourite toggle.
     */
    open fun afterFavButtonClick(item: Item) {}

    abstract fun onClick(item: Item)

    /**
     * Resolved on first access, not at construction.
     */
    protected val userManager: IUserManager by lazy { Manager.get(IUserManager::class.java) }

    protected val userService: IUserService by lazy { Service.get(IUserService::class.java) }
}
