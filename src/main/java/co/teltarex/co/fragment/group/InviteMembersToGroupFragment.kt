/*
 * Shows a paged, searchable list of users suggested for a group, lets the user tick rows, and
 * sends invitations for them through IGroupService. The selectedIds list and the selectAll flag
 * are shared by the row clicks, the select-all toggle and the invite button, and both are saved in
 * onSaveInstanceState and restored in onCreate. The outcome is reported through Navigable: closing
 * on back press, finishing after a successful invite, and sharing a Group that is fetched once and
 * cached in Param when missing.
 */
package co.teltarex.co.fragment.group

import android.os.Bundle
import android.os.Parcelable
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import co.teltarex.co.R
import co.teltarex.co.adapter.base.BaseRecyclerAdapter.BaseViewHolder
import co.teltarex.co.adapter.base.ModelAdapterViews.BaseRowCircleCheck
import co.teltarex.co.extension.nicknamed
import co.teltarex.co.extension.onDone
import co.teltarex.co.extension.setEnabledAnimated
import co.teltarex.co.extension.setImageUrl
import co.teltarex.co.extension.stringFromResId
import co.teltarex.co.fragment.base.BaseListFragment
import co.teltarex.co.fragment.base.INavigable
import co.teltarex.co.model.Group
import co.teltarex.co.model.Response
import co.teltarex.co.model.User
import co.teltarex.co.net.Service
import co.teltarex.co.net.abstract_.IGroupService
import co.teltarex.co.view.ActionBarParams
import co.teltarex.co.view.input.InputView
import kotlinx.android.parcel.Parcelize

class InviteMembersToGroupFragment :
        BaseListFragment<User, BaseRowCircleCheck, InviteMembersToGroupFragment.Navigable, InviteMembersToGroupFragment.Param>() {

    /**
     * Set by the select-all toggle and by state restore, never by row clicks; it decides how the
     * invite button builds its id list and is also sent to inviteUsersToGroup.
     */
    internal var selectAll: Boolean = false

    internal val groupService: IGroupService = Service[IGroupService::class.java]

    override val layoutResourceId = R.layout.fragment_invite_members_to_group
    override val viewClass get() = BaseRowCircleCheck::class
    override val actionBarParams = ActionBarParams(
            centerText = ActionBarParams.Text(stringFromResId(R.string.invite_members)))

    /**
     * Ids of the checked rows; with selectAll on, an id removed from here marks a loaded user as
     * unchecked.
     */
    private val selectedIds = mutableListOf<String>()

    /**
     * Search term passed to getSuggestedFriendsForInvite; empty until the search field's done
     * action replaces it.
     */
    private var keyword = ""

    override val emptyDataViewConfiguration =
            EmptyDataViewConfiguration(stringFromResId(R.string.search_nothing_found_header), "")

    override val softInputModeAdjustResize: Boolean
        get() = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        savedInstanceState?.let {
            it.getStringArray("selectedIds")?.let {
                selectedIds.addAll(it)
            }
        }
        // False on a first creation, when there is no saved bundle.
        selectAll = savedInstanceState != null && savedInstanceState.getBoolean("selectAll")
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putStringArray("selectedIds", selectedIds.toTypedArray())
        outState.putBoolean("selectAll", selectAll)
        super.onSaveInstanceState(outState)
    }

    override fun setRowData(viewHolder: BaseViewHolder<out BaseRowCircleCheck>,
                            model: User,
                            position: Int) = with(viewHolder.views) {
        ivMain.setImageUrl(model.pictureUrl)
        tvMain.text = model.name
        tvDescription.text = model.nickname.nicknamed()

        // Derived from selectedIds on every bind, so a recycled row never keeps another user's
        // check.
        checkBox.isChecked = selectedIds.contains(model.id)

        rootView.setOnClickListener {
            if (selectedIds.contains(model.id)) {
                selectedIds.remove(model.id)
            } else {
                selectedIds.add(model.id)
            }
            // Flipping is enough because the bind above set the box from the same list this click
            // just toggled.
            checkBox.isChecked = !checkBox.isChecked
            updateSelectAllText()
            // The invite button stays enabled only while at least one id is selected.
            setConfirmEnabled(selectedIds.any())
        }
    }

    override fun getRemoteData(skip: Int, limit: Int,
                               response: Response<List<User>>) {
        // skip and limit come from the base list's paging; the keyword narrows the results.
        groupService.getSuggestedFriendsForInvite((param as Param).groupId, keyword, skip, response, limit)
    }

    override fun setupUI() {
        super.setupUI()

        view!!.findViewById<FrameLayout>(R.id.layoutInviteFriends).setOnClickListener {
            inviteFriends()
        }
        view!!.findViewById<TextView>(R.id.tvAll).setOnClickListener {
            // Works as a toggle: if nothing is selected, every loaded user is selected, otherwise
            // all are cleared. For example, with 3 of 10 loaded rows checked, a tap clears all
            // three and sets selectAll false; a second tap adds all 10 ids and sets it true. Only
            // rows already loaded are added.
            selectAll = selectedIds.isEmpty()

            selectedIds.clear()
            if (selectAll) {
                recyclerViewManager?.data?.let { selectedIds.addAll(it.map{ it.id }) }
            }

            setConfirmEnabled(selectAll)
            updateSelectAllText()
            // Rebinds every row so setRowData recomputes each checkbox from selectedIds.
            recyclerViewManager?.notifyDataSetChanged()
        }

        with(view!!.findViewById<InputView>(R.id.vSearch)) {
            setLeftImage(R.drawable.ic_search)
            etInput.hint = stringFromResId(R.string.hint_search_friends)
            etInput.onDone { editString ->
                keyword = editString
                // Refetches the list for the new keyword; selectedIds is left as it was.
                recyclerViewManager?.getData(true, true)
            }
        }

        view!!.findViewById<View>(R.id.bottomButtons).findViewById<Button>(R.id.button).text = stringFromResId(R.string.invite)
        view!!.findViewById<View>(R.id.bottomButtons).findViewById<Button>(R.id.button).setOnClickListener {
            startAsync {
                // With select-all on, the ids sent are the loaded users that were unchecked
                val userIds = if (!selectAll) {
                    selectedIds.toList()
                } else {
                    // Falls back to an empty list when no data is loaded.
                    recyclerViewManager?.data?.filter { !selectedIds.contains(it.id) }?.map { it.id } ?: emptyList()
                }
                groupService.inviteUsersToGroup((param as Param).groupId, userIds, selectAll, Response(onResponse = {
                    finishAsync()
                    toast(stringFromResId(R.string.invited))
                    navigable.inviteMembersToGroupFragmentDidFinish(this)
                }, onError = {
                    handleError(it)
                }))
            }
        }

        // Brings the button and the label in line with any selection restored in onCreate.
        setConfirmEnabled(selectedIds.any())
        updateSelectAllText()
    }

    private fun updateSelectAllText() {
        // The label reads "unselect all" whenever any id is selected, which matches the toggle's
        // branch at the tvAll click.
        view!!.findViewById<TextView>(R.id.tvAll).text =
                stringFromResId(
                        if (selectedIds.any()) R.string.unselect_all
                        else R.string.select_all)
    }

    /**
     * Returns true so the back press counts as handled after the navigable is told.
     */
    override fun handleBackPress(): Boolean {
        navigable.inviteMembersToGroupFragmentDidClose(this)
        return true
    }

    /**
     * Uses the group cached in Param; otherwise it fetches it, stores it back into Param so later
     * taps skip the request, and then shares it.
     */
    private fun inviteFriends() {
        (param as Param).let {
            it.group?.let { group ->
                inviteFriends(group)
            } ?: kotlin.run {
                startAsync {
                    groupService.getGroup((param as Param).groupId, Response(onResponse = { fetched ->
                        (param as Param).group = fetched
                        finishAsync()
                        inviteFriends(fetched)
                    }, onError = { error ->
                        handleError(error)
                    }))
                }
            }
        }
    }

    private fun inviteFriends(group: Group) {
        navigable.inviteMembersToGroupFragmentOnShare(this, group)
    }

    private fun setConfirmEnabled(enabled: Boolean) {
        view!!.findViewById<View>(R.id.bottomButtons).findViewById<Button>(R.id.button).setEnabledAnimated(enabled)
    }

    /**
     * groupId is required; group starts null and is filled in the first time sharing needs it.
     */
    @Parcelize
    data class Param(
            val groupId: String,
            var group: Group? = null
    ) : Parcelable

    /**
     * Callbacks the host implements; each one receives the fragment that raised it.
     */
    interface Navigable : INavigable {
        fun inviteMembersToGroupFragmentDidClose(fragment: InviteMembersToGroupFragment)
        fun inviteMembersToGroupFragmentDidFinish(fragment: InviteMembersToGroupFragment)
        fun inviteMembersToGroupFragmentOnShare(fragment: InviteMembersToGroupFragment, group: Group)
    }
}
