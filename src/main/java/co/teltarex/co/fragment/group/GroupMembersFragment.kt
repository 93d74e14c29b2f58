/*
 * Shows the members of a group as a list of user rows, with the group identified by the Param
 * passed to the fragment. The base list calls setRowData for each row, and it forwards to the User
 * overload. That overload wires the row's click to onUser and, for every row but the viewer's own,
 * its menu button to showMenu. Both callbacks are left to subclasses, which also read isAdmin and
 * groupService.
 */
package co.teltarex.co.fragment.group

import android.os.Parcelable
import co.teltarex.co.R
import co.teltarex.co.adapter.base.BaseRecyclerAdapter
import co.teltarex.co.adapter.base.ModelAdapterViews
import co.teltarex.co.extension.stringFromResId
import co.teltarex.co.fragment.base.BaseListFragment
import co.teltarex.co.fragment.base.INavigable
import co.teltarex.co.model.User
import co.teltarex.co.model.interfaces.IHasId
import co.teltarex.co.net.Service
import co.teltarex.co.net.abstract_.IGroupService
import co.teltarex.co.view.ActionBarParams
import kotlinx.android.parcel.Parcelize
import kotlin.reflect.KClass

abstract class GroupMembersFragment<TNavigable : INavigable> : BaseListFragment<IHasId, ModelAdapterViews.EntityRowUser, TNavigable, GroupMembersFragment.Param>() {

    /**
     * Parcelable so the fragment can carry the group id in its saved parameters; var so the id can
     * be reassigned after creation.
     */
    @Parcelize
    data class Param(var groupId: String) : Parcelable

    override val emptyDataViewConfiguration = BaseListFragment.EmptyDataViewConfiguration("", "")

    override val actionBarParams = ActionBarParams(
        title = R.string.group_members.stringFromResId()
    )

    override val viewClass: KClass<ModelAdapterViews.EntityRowUser>
        get() = ModelAdapterViews.EntityRowUser::class

    protected val groupService = Service.get(IGroupService::class.java)

    /**
     * Starts false until set from outside; subclasses use it to decide which actions the member
     * menu offers.
     */
    var isAdmin = false

    /**
     * Narrows the generic list model to User, so every model supplied to this list is expected to
     * be a User.
     */
    override fun setRowData(viewHolder: BaseRecyclerAdapter.BaseViewHolder<out ModelAdapterViews.EntityRowUser>, model: IHasId, position: Int) {
        setRowData(viewHolder, model as User, position)
    }

    fun setRowData(viewHolder: BaseRecyclerAdapter.BaseViewHolder<out ModelAdapterViews.EntityRowUser>, model: User, position: Int) {
        // Staying null for the viewer's own row passes no menu handler, so no member actions are
        // offered on oneself.
        var menuAction: ((() -> Unit)?) = null
        if (!model.isMe) {
            menuAction = {
                showMenu(model, position)
            }
        }

        viewHolder.views.entity.set(model, null, onMenuClick = menuAction)
        // A row click always opens the user, whether or not a menu is attached.
        viewHolder.views.entity.setClickable {
            onUser(model.userId)
        }
    }

    abstract fun onUser(userId: String)
    abstract fun showMenu(user: User, position: Int)
}
