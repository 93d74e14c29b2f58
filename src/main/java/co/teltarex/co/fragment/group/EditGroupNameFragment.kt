/*
 * Edits a group's name through a text input and saves it to the server. setupUI prefills the input
 * from Param.name and accepts only names longer than one character. It also caps input at 70 and
 * wires the save button to confirm. confirm sends editGroupName with Param.groupId and then
 * reports the new name to the Navigable.
 */
package co.teltarex.co.fragment.group

import android.os.Parcelable
import co.teltarex.co.R
import co.teltarex.co.extension.stringFromResId
import co.teltarex.co.fragment.TextInputFragment
import co.teltarex.co.fragment.base.INavigable
import co.teltarex.co.net.Service
import co.teltarex.co.net.abstract_.IGroupService
import co.teltarex.co.view.ActionBarParams
import kotlinx.android.parcel.Parcelize

class EditGroupNameFragment : TextInputFragment<EditGroupNameFragment.Navigable, EditGroupNameFragment.Param>() {

    override val actionBarParams = ActionBarParams(stringFromResId(R.string.group_edit_name))

    override fun setupUI() {
        super.setupUI()
        param!!.let {
            // Validation example: "A" (length 1) is rejected, while "AB" (length 2) passes.
            setInput(it.name, stringFromResId(R.string.enter_name), textValidationAction = { name ->
                name.length > 1
            })
        }
        setMaxLength(70)
        // The method reference means confirm receives the entered text when save is pressed.
        setConfirm(stringFromResId(R.string.save), onConfirm = this::confirm)
    }

    //---
    // Async Requests
    //---

    private val groupService : IGroupService = Service.get(IGroupService::class.java)

    //---
    // User Actions
    //---

    private fun confirm(name: String) {
        startAsync {
            // groupId comes from Param.
            groupService.editGroupName(param!!.groupId, name, safeResponse {
                finishAsync()
                toast(stringFromResId(R.string.saved))
                // Toast and navigation run only inside the response handler, after finishAsync.
                navigable.editGroupNameFragmentDidFinish(this, name)
            })
        }
    }

    //---
    // Param
    //---

    @Parcelize
    data class Param(
        val groupId: String,
        val name: String
    ) : Parcelable

    //---
    // Navigable
    //---

    interface Navigable : INavigable {
        fun editGroupNameFragmentDidFinish(fragment: EditGroupNameFragment, name: String)
    }

}
