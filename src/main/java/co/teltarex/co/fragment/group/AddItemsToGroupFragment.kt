/*
 * Lets the user pick some of their own items and add them to a group. The selectable list is an
 * AddItemsToGroupListFragment, created as the content fragment with the same group id and
 * navigable. In setupUI this fragment installs a callback on that list, and the callback switches
 * the confirm button as the selection changes. Confirming sends the group id and the selected ids
 * to the group service. On success it shows a toast, ends the async state and reports completion
 * to the navigable.
 */
package co.teltarex.co.fragment.group

import android.os.Parcelable
import android.view.View
import android.widget.Button
import co.teltarex.co.R
import co.teltarex.co.extension.setEnabledAnimated
import co.teltarex.co.extension.stringFromResId
import co.teltarex.co.fragment.base.BasePickChoiceFragment
import co.teltarex.co.fragment.base.INavigable
import co.teltarex.co.model.NamedFun
import co.teltarex.co.net.Service
import co.teltarex.co.net.abstract_.IGroupService
import co.teltarex.co.utils.Navigation
import co.teltarex.co.view.ActionBarParams
import kotlinx.android.parcel.Parcelize

class AddItemsToGroupFragment : BasePickChoiceFragment<AddItemsToGroupListFragment, AddItemsToGroupFragment.Navigable, AddItemsToGroupFragment.Param>() {

    private val groupService: IGroupService = Service.get(IGroupService::class.java)

    override val title = R.string.groups_add_items_header.stringFromResId()
    override val description = R.string.groups_add_items_description.stringFromResId()
    override val listTitle = R.string.groups_add_items_your_items.stringFromResId()
    override val bottomButton
        get() = NamedFun(R.string.groups_add_items_confirm.stringFromResId()) {
            startAsync {
                // The contentFragment!! assertion relies on createContentFragment having supplied
                // the list before the button can be pressed.
                groupService.addItemsToGroup((param as Param).groupId, contentFragment!!.selectedIds, safeResponse {
                    toast(R.string.added.stringFromResId())

                    finishAsync()

                    // The qualified this refers to the fragment, not the response lambda, which
                    // the navigable needs in order to identify the sender.
                    navigable.addItemsToGroupFragmentDidFinish(this@AddItemsToGroupFragment)
                })
            }
        }

    override val actionBarParams = ActionBarParams(
        null,
        ActionBarParams.Image.createClose()
    )

    /**
     * The navigable is passed on as-is, which works because Navigable extends the list's own
     * Navigable.
     */
    override fun createContentFragment() = Navigation.createBaseFragment(AddItemsToGroupListFragment::class, AddItemsToGroupListFragment.Param(param!!.groupId), navigable)

    override fun setupUI() {
        super.setupUI()

        // The button starts disabled so that nothing can be submitted before the first selection
        // check runs.
        view!!.findViewById<View>(R.id.vBottomButton).findViewById<Button>(R.id.button).isEnabled = false

        contentFragment?.let {
            // Confirm button is enabled only while at least one item is selected
            it.selectionChanged = {
                view!!.findViewById<View>(R.id.vBottomButton).findViewById<Button>(R.id.button).setEnabledAnimated(!it.selectedIds.isEmpty())
            }
            // Invoking the callback once right away syncs the button with any selection the list
            // restored from saved state.
            it.selectionChanged?.invoke()
        }
    }

    @Parcelize
    data class Param(val groupId: String) : Parcelable

    /**
     * The host must handle both this fragment's finish event and the list's add-item request.
     */
    interface Navigable : INavigable, AddItemsToGroupListFragment.Navigable {
        fun addItemsToGroupFragmentDidFinish(addItemsToGroupFragment: AddItemsToGroupFragment)
    }

}
