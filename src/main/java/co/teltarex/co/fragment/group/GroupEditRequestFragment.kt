/*
 * Edits the text of an existing group request, which it receives as a GroupRequest param. It uses
 * the same multiline field with a 1500-character cap as the add screen, prefilled with the current
 * text. On save, confirm sends the new text under the request's id, then shows a toast and
 * notifies the Navigable host.
 */
package co.teltarex.co.fragment.group

import co.teltarex.co.R
import co.teltarex.co.extension.stringFromResId
import co.teltarex.co.fragment.TextInputFragment
import co.teltarex.co.fragment.base.INavigable
import co.teltarex.co.model.GroupRequest
import co.teltarex.co.net.Service
import co.teltarex.co.net.abstract_.IGroupService
import co.teltarex.co.view.ActionBarParams

class GroupEditRequestFragment : TextInputFragment<GroupEditRequestFragment.Navigable, GroupRequest>() {
    override val actionBarParams = ActionBarParams(stringFromResId(R.string.group_request_edit))
    private val groupService = Service.get(IGroupService::class.java)

    interface Navigable : INavigable {
        fun groupEditRequestFragmentDidFinish(fragment: GroupEditRequestFragment)
    }

    override fun setupUI() {
        super.setupUI()
        // The GroupRequest must be set before setupUI runs, as it supplies the starting text.
        setInput(param!!.text, stringFromResId(R.string.group_request_add_hint))
        setMaxLength(1500)
        setMultiline(true)
        setConfirm(stringFromResId(R.string.save)) { confirm(it) }
    }

    private fun confirm(request: String) {
        startAsync {
            // The id here is the request's own id, not a group id as in the add screen.
            groupService.editGroupRequest(param!!.id, request, safeResponse {
                finishAsync()
                toast(stringFromResId(R.string.saved))
                navigable.groupEditRequestFragmentDidFinish(this)
            })
        }
    }
}
