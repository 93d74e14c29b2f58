/*
 * Lists a user's followers from the user service in pages, and lets the viewer open a profile,
 * start a chat, or follow or unfollow from each row. The Param carries the profile's user id. Both
 * the data request and the choice of empty state depend on it, so the fragment must be given a
 * Param before data loads. Follow changes are shown in the list before the request finishes, and
 * they are rolled back if the request fails.
 */
package co.teltarex.co.fragment.userProfile

import android.os.Parcel
import android.os.Parcelable

import androidx.recyclerview.widget.RecyclerView

import co.teltarex.co.R
import co.teltarex.co.adapter.base.BaseRecyclerAdapter
import co.teltarex.co.adapter.base.ModelAdapterViews
import co.teltarex.co.extension.dp
import co.teltarex.co.extension.stringFromResId
import co.teltarex.co.fragment.base.BaseListFragment
import co.teltarex.co.fragment.base.INavigable
import co.teltarex.co.fragment.base.IPage
import co.teltarex.co.fragment.base.PageParams
import co.teltarex.co.manager.Manager
import co.teltarex.co.manager.interfaces.IUserManager
import co.teltarex.co.model.NamedFun
import co.teltarex.co.model.Response
import co.teltarex.co.model.User
import co.teltarex.co.net.Service
import co.teltarex.co.net.abstract_.IUserService
import co.teltarex.co.view.dialogs.Dialogs

import kotlin.reflect.KClass

open class FollowersFragment : BaseListFragment<User, ModelAdapterViews.EntityRowUser, FollowersFragment.Navigable, FollowersFragment.Param>(), IPage {
    protected val userService = Service.get(IUserService::class.java)
    /**
     * Open so that subclasses can turn off the following tag that setRowData passes to each row.
     */
    open val isFollowingTagEnabled = true

    /**
     * Parcelable wrapper for the one user id. writeToParcel and createFromParcel must write and
     * read the same single string. userId is a non-null String, so readString()!! only ever reads
     * a written value.
     */
    class Param(val userId: String) : Parcelable {
        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(userId)
        }

        /**
         * Naming the companion CREATOR supplies the static CREATOR field that Android's Parcelable
         * contract looks for.
         */
        companion object CREATOR : Parcelable.Creator<Param> {
            override fun createFromParcel(parcel: Parcel): Param {
                return Param(parcel.readString()!!)
            }

            override fun newArray(size: Int): Array<Param?> {
                return arrayOfNulls(size)
            }
        }
    }

    interface Navigable : INavigable {
        fun followersFragmentOnUser(followersFragment: FollowersFragment, userId: String)
        fun followersFragmentOnChat(followersFragment: FollowersFragment, userId: String)
    }

    override val pageParams = PageParams(this, stringFromResId(R.string.tab_title_followers), "")

    /**
     * Looked up from Manager each time it is accessed, not cached in a field.
     */
    private val userManager: IUserManager
        get() = Manager.get(IUserManager::class.java)

    /**
     * With no param, the comparison is against null.
     */
    private fun isCurrentUser(): Boolean = userManager.userId == param?.userId

    /**
     * A getter, so each read picks the own or other-user text for the current param and signed-in
     * user.
     */
    override val emptyDataViewConfiguration: BaseListFragment.EmptyDataViewConfiguration
        get() = if (isCurrentUser()) ownEmptyDataViewConfiguration else userEmptyDataViewConfiguration

    protected open val ownEmptyDataViewConfiguration = BaseListFragment.EmptyDataViewConfiguration(
        headerText = stringFromResId(R.string.empty_data_header_followers_own),
        descriptionText = stringFromResId(R.string.empty_data_description_followers_own),
        imageResourceId = R.drawable.ic_empty_followers
    )

    protected open val userEmptyDataViewConfiguration = BaseListFragment.EmptyDataViewConfiguration(
        headerText = stringFromResId(R.string.empty_data_header_followers_user),
        descriptionText = stringFromResId(R.string.empty_data_description_followers_user),
        imageResourceId = R.drawable.ic_empty_followers
    )

    override val viewClass: KClass<ModelAdapterViews.EntityRowUser>
        get() = ModelAdapterViews.EntityRowUser::class

    override val nonSignedUserAccessAllowed: Boolean
        get() = true

    override fun setupUI() {
        super.setupUI()
        // view!! throws if this runs while the fragment has no view. The only change made here is
        // an 8dp top inset on the list.
        view!!.findViewById<RecyclerView>(R.id.recyclerView).setPadding(0, 8.dp, 0, 0)
    }

    override fun setRowData(viewHolder: BaseRecyclerAdapter.BaseViewHolder<out ModelAdapterViews.EntityRowUser>, model: User, position: Int) {
        // The signed-in user's own row gets no follow handler, so no menu is offered for oneself.
        val onFollowClick = if (model.isMe) null else ({ showMenu(model, position) })
        viewHolder.views.entity.set(model, null, isFollowingTagEnabled, onFollowClick)
        viewHolder.views.entity.setClickable { navigable.followersFragmentOnUser(this, model.userId) }
    }

    override fun getRemoteData(skip: Int, limit: Int, response: Response<List<User>>) {
        // param!! throws if the fragment was created without a Param.
        userService.getFollowers(
            userId = param!!.userId,
            skip = skip,
            response = response,
            limit = limit
        )
    }

    /**
     * Builds a three-entry menu in a fixed order: view profile, send message, then follow or
     * unfollow.
     */
    private fun showMenu(user: User, position: Int) {
        val options = mutableListOf(
            NamedFun(stringFromResId(R.string.menu_view_profile), { navigable.followersFragmentOnUser(this, user.id) })
        )
        options.add(NamedFun(stringFromResId(R.string.entity_user_send_message), { navigable.followersFragmentOnChat(this, user.id) }))
        options.add(getFollowMenuOption(user, position))
        Dialogs.showListMenu(context, options)
    }

    /**
     * Open so that subclasses can replace the follow entry.
     */
    protected open fun getFollowMenuOption(user: User, position: Int): NamedFun {
        val followString = if (!(user.isFollowed)) {
            stringFromResId(R.string.menu_follow)
        } else {
            stringFromResId(R.string.menu_unfollow)
        }
        return NamedFun(followString) {
            // Optimistic toggle. For example, false becomes true and the list redraws, then
            // follow=true is sent. If the request fails, onError flips the flag back to false and
            // redraws.
            user.isFollowed = !user.isFollowed
            recyclerViewManager?.notifyDataSetChanged()
            userService.follow(user.id, follow = user.isFollowed, response = Response<Boolean>(
                onResponse = { },
                onError = {
                    user.isFollowed = !user.isFollowed
                    recyclerViewManager?.notifyDataSetChanged()
                }
            ))
        }
    }
}
