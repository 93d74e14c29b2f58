/*
 * Shows two tabs of items that can be added to a conversation, each built as an
 * AddItemToConversationListFragment. Tab 0 lists the signed-in user's items and tab 1 lists the
 * items of the user named in Param. Navigable extends the list fragment's Navigable, so the same
 * host handles add-item requests from either tab.
 */
package co.teltarex.co.fragment.alerts.messages

import android.os.Parcelable
import co.teltarex.co.R
import co.teltarex.co.extension.stringFromResId
import co.teltarex.co.fragment.base.BaseViewPagerFragment
import co.teltarex.co.fragment.base.INavigable
import co.teltarex.co.fragment.base.IPage
import co.teltarex.co.manager.Manager
import co.teltarex.co.manager.interfaces.IUserManager
import co.teltarex.co.utils.Navigation
import kotlinx.android.parcel.Parcelize

class AddItemToConversationPagerFragment : BaseViewPagerFragment<AddItemToConversationPagerFragment.Navigable, AddItemToConversationPagerFragment.Param>(){

    interface Navigable : INavigable, AddItemToConversationListFragment.Navigable
    @Parcelize
    data class Param(
        val userId: String
    ) : Parcelable

    private val userManager = Manager.get(IUserManager::class.java)

    override var updateToolbarOnViewCreated = false
    override val tabScrollState get() = TabScrollState.DISABLED_EXPANDED
    override val tabType: TabType = TabType.BIG
    override val pageCount = 2
    /**
     * With pageCount 2, else means position 1. If the Param userId equals the signed-in id, both
     * tabs list the same user's items under different headers.
     */
    override fun createPage(position: Int): IPage = when (position) {
        0 -> Navigation.createBaseFragment(AddItemToConversationListFragment::class, AddItemToConversationListFragment.Param(userManager.userId, R.string.message_add_item_your_items.stringFromResId()), navigable) as IPage
        else -> Navigation.createBaseFragment(AddItemToConversationListFragment::class, AddItemToConversationListFragment.Param((param as Param).userId, R.string.message_add_item_their_items.stringFromResId()), navigable) as IPage
    }
}
