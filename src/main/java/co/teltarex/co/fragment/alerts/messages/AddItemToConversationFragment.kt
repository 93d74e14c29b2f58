/*
 * A pick-choice screen that hosts a pager of list pages and lets the user pick one item to add to
 * a conversation for the user id in Param. createContentFragment builds the pager from that id.
 * Once the pager resumes, setupUI hooks a selection callback into every page. A selection in one
 * page clears the other pages, and the bottom button is enabled only while some page holds a
 * selected id. Pressing the button looks up the selected item and hands it to navigable.
 */
package co.teltarex.co.fragment.alerts.messages

import android.os.Parcel
import android.os.Parcelable
import android.view.View
import android.widget.Button
import androidx.lifecycle.lifecycleScope
import co.teltarex.co.R
import co.teltarex.co.extension.setEnabledAnimated
import co.teltarex.co.extension.stringFromResId
import co.teltarex.co.fragment.base.BasePickChoiceFragment
import co.teltarex.co.fragment.base.INavigable
import co.teltarex.co.model.Item
import co.teltarex.co.model.NamedFun
import co.teltarex.co.utils.Navigation

class AddItemToConversationFragment : BasePickChoiceFragment<
    AddItemToConversationPagerFragment, AddItemToConversationFragment.Navigable, AddItemToConversationFragment.Param>() {

    data class Param(val userId: String) : Parcelable {
        /**
         * The !! throws if the parcel holds null here; writeToParcel writes userId first, so a
         * round trip reads it back.
         */
        constructor(parcel: Parcel) : this(parcel.readString()!!)

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(userId)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<Param> {
            override fun createFromParcel(parcel: Parcel): Param {
                return Param(parcel)
            }

            override fun newArray(size: Int): Array<Param?> {
                return arrayOfNulls(size)
            }
        }
    }

    interface Navigable : INavigable, AddItemToConversationPagerFragment.Navigable {
        fun addItemToConversationFragmentDidSelectItem(fragment: AddItemToConversationFragment, item: Item)
    }

    override val listTitle: String? = null

    override val title = stringFromResId(R.string.message_add_item)

    override val description = stringFromResId(R.string.message_add_item_subtitle)

    /**
     * Nothing is sent when no list's data contains the selected id.
     */
    override val bottomButton: NamedFun = NamedFun(stringFromResId(R.string.message_add_item_to_conversation)) {
        getSelectedItem()?.let { item -> navigable.addItemToConversationFragmentDidSelectItem(this, item) }
    }

    override fun createContentFragment(): AddItemToConversationPagerFragment {
        // param!! requires Param to be set before the pager is created; the same navigable is
        // passed down to the pager.
        return Navigation.createBaseFragment(
            AddItemToConversationPagerFragment::class, AddItemToConversationPagerFragment.Param(param!!.userId), navigable)
    }

    override fun setupUI() {
        super.setupUI()
        // The button starts disabled until the launched block wires the callbacks and runs
        // updateBottomButton.
        view!!.findViewById<View>(R.id.vBottomButton).findViewById<Button>(R.id.button).isEnabled = false

        // The pages only exist once the pager is resumed, so hook their selection callbacks then
        contentFragment?.lifecycleScope?.launchWhenResumed {
            with (getLists()) {
                forEach {
                    it.selectionChanged = { selectionChanged(it) }
                }
                updateBottomButton()
            }
        }

    }

    private fun getLists(): List<AddItemToConversationListFragment> {
        // Every page must be a list fragment, or the cast throws.
        return (contentFragment as AddItemToConversationPagerFragment).pages.map { it as AddItemToConversationListFragment }
    }

    private fun selectionChanged(fragment: AddItemToConversationListFragment) {

        getLists().forEach {
            if (fragment != it) {
                // This leaves selected ids only in the list that just changed.
                it.selectedIds.clear()
                it.recyclerViewManager?.notifyDataSetChanged()
            }
        }

        updateBottomButton()
    }

    private fun updateBottomButton() {
        // Example: lists holding [] and ["a"] give "a", so hasSelectedItem is true.
        val hasSelectedItem = getLists().map { it.selectedIds.firstOrNull() }.filterNotNull().firstOrNull() != null
        // The button is only animated when its state actually changes.
        if (hasSelectedItem != view!!.findViewById<View>(R.id.vBottomButton).findViewById<Button>(R.id.button).isEnabled)
            view!!.findViewById<View>(R.id.vBottomButton).findViewById<Button>(R.id.button).setEnabledAnimated(hasSelectedItem)
    }


    private fun getSelectedItem(): Item? {
        val selectedId =
            getLists().map { it.selectedIds.firstOrNull() }.filterNotNull().firstOrNull()

        // When several lists hold the selected id, the last list's item is used
        return selectedId?.let { _selectedId ->
            getLists().map {
                // Null data or no match yields null, which filterNotNull drops.
                it.recyclerViewManager?.data?.find { item -> item.id == _selectedId }
            }.filterNotNull().lastOrNull()
        }
    }

}
