/*
 * Shows the list of users that a given user follows by reusing the followers list and swapping in
 * the data source, the follow menu action and the empty-state texts. Whether the list is the
 * signed-in user's own list, found by comparing param's userId with the user manager's id, decides
 * three things: whether the following tag shows, whether a toggled user leaves the list, and which
 * empty view appears.
 */
package co.teltarex.co.fragment.userProfile

import co.teltarex.co.R
import co.teltarex.co.extension.stringFromResId
import co.teltarex.co.fragment.base.BaseListFragment
import co.teltarex.co.fragment.base.PageParams
import co.teltarex.co.manager.Manager
import co.teltarex.co.manager.interfaces.IUserManager
import co.teltarex.co.model.NamedFun
import co.teltarex.co.model.Response
import co.teltarex.co.model.User

class FollowingsFragment : FollowersFragment() {

    private val userManager = Manager[IUserManager::class.java]

    override val pageParams: PageParams =
            PageParams(this, stringFromResId(R.string.tab_title_following), "")

    /**
     * Only shown on another user's list, since on your own list every entry is someone you follow.
     */
    override val isFollowingTagEnabled get() = !isMyFollowings()

    private fun isMyFollowings() = param?.userId == userManager.userId

    override fun getRemoteData(skip: Int, limit: Int, response: Response<List<User>>) =
            param!!.let {
                userService.getFollowingUsers(it.userId, skip, response, limit)
            }

    override fun getFollowMenuOption(user: User, position: Int): NamedFun =
            NamedFun(
                    if (!user.isFollowed) stringFromResId(R.string.menu_follow)
                    else stringFromResId(R.string.menu_unfollow)) {
                // Update the list right away and undo the change if the request fails
                if (isMyFollowings()) {
                    // On your own list an unfollowed user no longer belongs there, so the row is
                    // removed before the request is sent.
                    recyclerViewManager?.removeData(user, true)
                }
                user.isFollowed = !user.isFollowed
                recyclerViewManager?.notifyDataSetChanged()
                userService.follow(user.id, user.isFollowed, Response(
                        { },
                        {
                            // The request failed, so the flag is flipped back to its state before
                            // the tap.
                            user.isFollowed = !user.isFollowed
                            if (isMyFollowings()) {
                                // Reinserting at the saved position puts the row back where the
                                // user tapped it, e.g. position 3 stays 3.
                                recyclerViewManager?.insertData(user, position)
                            }
                            recyclerViewManager?.notifyDataSetChanged()
                        }
                ))
            }

    /**
     * Shown when the signed-in user's own list is empty.
     */
    override val ownEmptyDataViewConfiguration: BaseListFragment.EmptyDataViewConfiguration =
            BaseListFragment.EmptyDataViewConfiguration(
                    headerText = stringFromResId(R.string.empty_data_header_following_own),
                    descriptionText = stringFromResId(R.string.empty_data_description_following_own),
                    imageResourceId = R.drawable.ic_empty_followers
            )

    override val userEmptyDataViewConfiguration: BaseListFragment.EmptyDataViewConfiguration =
            BaseListFragment.EmptyDataViewConfiguration(
                    headerText = stringFromResId(R.string.empty_data_header_following_user),
                    descriptionText = stringFromResId(R.string.empty_data_description_following_user),
                    imageResourceId = R.drawable.ic_empty_followers
            )
}
