/*
 * Lists the current user's groups that an item can still be added to, lets the user pick several,
 * and sends the picks in one request. BaseListFragment pages data through getRemoteData and binds
 * rows through setRowData, while the ISelect state lives in selectedIds, which survives recreation
 * via the saved-state bundle. onSelectionChanged redraws the rows and turns the confirm button on
 * or off. Closing, back press and a successful submit all report to the Navigable host through
 * addItemToGroupsFragmentDidClose. The setup helpers use view!!, so setupUI needs the view to
 * exist.
 */
package co.teltarex.co.fragment.item.addItem

import android.os.Bundle
import android.os.Parcelable
import android.view.View
import android.widget.Button
import android.widget.TextView
import co.teltarex.co.R
import co.teltarex.co.adapter.base.BaseRecyclerAdapter
import co.teltarex.co.adapter.base.ModelAdapterViews
import co.teltarex.co.extension.stringFromResId
import co.teltarex.co.fragment.base.BaseListFragment
import co.teltarex.co.fragment.base.INavigable
import co.teltarex.co.manager.Manager
import co.teltarex.co.manager.interfaces.IUserManager
import co.teltarex.co.model.Group
import co.teltarex.co.model.Response
import co.teltarex.co.model.interfaces.ISelect
import co.teltarex.co.net.Service
import co.teltarex.co.net.abstract_.IGroupService
import co.teltarex.co.view.ActionBarParams
import co.teltarex.co.view.HintBubbleView
import co.teltarex.co.view.entities.row.EntityRow
import kotlinx.android.parcel.Parcelize

class AddItemToGroupsFragment : BaseListFragment<Group, ModelAdapterViews.EntitySelectableGroup, AddItemToGroupsFragment.Navigable, AddItemToGroupsFragment.Param>(),
                                ISelect {
    
    override val actionBarParams: ActionBarParams = ActionBarParams(
            leftButton = ActionBarParams.Image.createClose { navigable.addItemToGroupsFragmentDidClose(this) }
    )
    
    override val viewClass = ModelAdapterViews.EntitySelectableGroup::class
    
    override val emptyDataViewConfiguration = BaseListFragment.EmptyDataViewConfiguration(
            headerText = stringFromResId(R.string.empty_data_header_groups),
            descriptionText = stringFromResId(R.string.empty_data_description_group_add_item),
            buttonText = stringFromResId(R.string.search_groups),
            buttonAction = { navigable.addItemToGroupsFragmentDidSearch(this) }
    )
    
    /**
     * Holds group ids and is shared by row binding, the confirm button state and the submit
     * handler; it is restored in onCreate and saved in onSaveInstanceState under the same key.
     */
    override val selectedIds: MutableList<String> = ArrayList()
    override val selection = ISelect.Selection.MULTIPLE
    
    internal val groupService: IGroupService = Service.get(IGroupService::class.java)
    private val userManager: IUserManager = Manager.get(IUserManager::class.java)
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) {
            // Only a recreated fragment has saved state; a missing array leaves the selection
            // empty.
            savedInstanceState.getStringArray("selectedIds")?.let {
                selectedIds.addAll(it)
            }
        }
    }
    
    override fun onSaveInstanceState(outState: Bundle) {
        // Bundle takes a String array, not a MutableList, so the list is copied into one.
        outState.putStringArray("selectedIds", selectedIds.toTypedArray())
        super.onSaveInstanceState(outState)
    }
    
    override fun setRowData(viewHolder: BaseRecyclerAdapter.BaseViewHolder<out ModelAdapterViews.EntitySelectableGroup>, model: Group, position: Int) {
        (viewHolder.views.entity as EntityRow<Group>).set(model)
        // Selection is recomputed from selectedIds on every bind, so a recycled holder never keeps
        // an old check mark; the tap handler works by id, not by position.
        viewHolder.views.entity.setSelectable(
                isSelected = isSelected(model.id),
                onClick = { onRowSelect(model.id) }
        )
    }
    
    override fun getRemoteData(skip: Int, limit: Int, response: Response<in List<Group>>) {
        // param must be a Param or the cast throws. skip and limit come from the base paging, so
        // skip 20 with limit 20 asks for the second page of twenty.
        groupService.getUserGroupsToAddItemTo(userManager.userId, (param as Param).itemId, skip, limit, response)
    }
    
    override fun handleBackPress(): Boolean {
        navigable.addItemToGroupsFragmentDidClose(this)
        // Returning true marks the back press as handled; the host decides where to go.
        return true
    }
    
    override fun setupUI() {
        super.setupUI()
        setupHeader()
        setupOnClickListeners()
        setupHintBubble()
        setupButton()
    }
    
    override fun onSelectionChanged() {
        // Rebinding every row makes setRowData read the new selection.
        recyclerViewManager?.notifyDataSetChanged()
        
        view!!.findViewById<View>(R.id.bottom).apply {
            findViewById<Button>(R.id.button).apply {
                isEnabled = selectedIds.isNotEmpty()
            }
        }
    }
    
    private fun setupHeader() {
        view!!.findViewById<View>(R.id.vHeader).apply {
            findViewById<TextView>(R.id.tvHeader).apply {
                text = stringFromResId(R.string.add_item_group_header)
            }
        }
        
        view!!.findViewById<View>(R.id.vHeader).apply {
            findViewById<TextView>(R.id.tvDescription).apply {
                text = stringFromResId(R.string.add_item_group_description)
            }
        }
    }
    
    private fun setupOnClickListeners() {
        view!!.findViewById<View>(R.id.bottom).apply {
            findViewById<Button>(R.id.button).apply {
                
                setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        // A snapshot, so changes to selectedIds while the request runs do not
                        // alter what is sent.
                        val ids = selectedIds.toList()
                        // With nothing selected the screen just closes and no request is made.
                        if (ids.isEmpty()) {
                            navigable.addItemToGroupsFragmentDidClose(this@AddItemToGroupsFragment)
                        } else {
                            // finishAsync runs only on the success path, before closing; failures
                            // go to handleError instead.
                            startAsync {
                                groupService.addItemToGroups(
                                        (param as Param).itemId,
                                        ids,
                                        Response(
                                                { _ ->
                                                    finishAsync()
                                                    navigable.addItemToGroupsFragmentDidClose(this@AddItemToGroupsFragment)
                                                },
                                                { handleError(it) }
                                        ),
                                        false
                                )
                            }
                        }
                    }
                })
                
            }
        }
    }
    
    private fun setupHintBubble() {
        view!!.findViewById<HintBubbleView>(R.id.vHint).apply {
            text = stringFromResId(R.string.add_item_to_groups_hint)
        }
    }
    
    private fun setupButton() {
        view!!.findViewById<View>(R.id.bottom).apply {
            findViewById<Button>(R.id.button).apply {
                text = stringFromResId(R.string.add_item_groups_confirm)
            }
        }
        view!!.findViewById<View>(R.id.bottom).apply {
            findViewById<Button>(R.id.button).apply {
                // Starts enabled only if a restored selection exists; onSelectionChanged keeps it in step.
                isEnabled = selectedIds.isNotEmpty()
            }
        }
    }
    
    /**
     * This layout must contain vHeader, tvHeader, tvDescription, bottom, button and vHint, because
     * the setup helpers look each of them up.
     */
    override val layoutResourceId: Int = R.layout.fragment_add_item_to_groups_new
    
    /**
     * Carries the item id used both to fetch eligible groups and to submit the additions;
     * Parcelize lets it travel as a fragment argument.
     */
    @Parcelize
    data class Param(
            val itemId: String
    ) : Parcelable
    
    /**
     * Host callbacks: DidClose follows close, back press, an empty submit or a successful add, and
     * DidSearch follows the empty-state button.
     */
    interface Navigable : INavigable {
        fun addItemToGroupsFragmentDidClose(fragment: AddItemToGroupsFragment)
        fun addItemToGroupsFragmentDidSearch(fragment: AddItemToGroupsFragment)
    }
    
}
