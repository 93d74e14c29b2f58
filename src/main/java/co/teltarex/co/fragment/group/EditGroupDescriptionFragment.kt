/*
 * Lets the user edit a group's description in a multiline text input capped at 1500 characters,
 * and then saves it. setupUI fills the input with the current description from param and wires the
 * confirm button to confirm. confirm sends the group id and the new text to the group service
 * inside startAsync. On a successful response it ends the async state, shows a saved message and
 * passes the new text to the Navigable.
 */
package co.teltarex.co.fragment.group

import android.os.Parcel
import android.os.Parcelable

import co.teltarex.co.R
import co.teltarex.co.extension.stringFromResId
import co.teltarex.co.fragment.TextInputFragment
import co.teltarex.co.fragment.base.INavigable
import co.teltarex.co.net.Service
import co.teltarex.co.net.abstract_.IGroupService
import co.teltarex.co.view.ActionBarParams

class EditGroupDescriptionFragment : TextInputFragment<EditGroupDescriptionFragment.Navigable,
        EditGroupDescriptionFragment.Param>() {

    data class Param(val groupId: String, val description: String) : Parcelable {
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.run {
                writeString(groupId)
                // The description is written after groupId, matching the read order in
                // createFromParcel below.
                writeString(description)
            }
        }

        override fun describeContents(): Int = 0

        companion object CREATOR : Parcelable.Creator<Param> {
            override fun createFromParcel(`in`: Parcel): Param = Param(`in`.readString(), `in`.readString())

            override fun newArray(size: Int): Array<Param?> = arrayOfNulls(size)
        }
    }

    interface Navigable : INavigable {
        fun editGroupDescriptionFragmentDidFinish(editGroupDescriptionFragment: EditGroupDescriptionFragment, description: String)
    }

    //region TextInputFragment

    override val actionBarParams: ActionBarParams = ActionBarParams(stringFromResId(R.string.group_edit_description))

    override fun setupUI() {
        super.setupUI()
        // The trailing lambda accepts text only when it is longer than one character, so "a" fails
        // and "ab" passes.
        setInput(param!!.description,
            stringFromResId(R.string.group_description)) { it.length > 1 }
        setMultiline(true)
        setMaxLength(1500)
        // The entered text is passed to confirm.
        setConfirm(stringFromResId(R.string.save)) { confirm(it) }
    }

    //endregion

    //region Service

    private val groupService = Service.get(IGroupService::class.java)

    //endregion

    //region Function

    private fun confirm(desc: String) {
        startAsync {
            groupService.editGroupDescription(
                param!!.groupId,
                desc,
                safeResponse {
                    // The async state ends before the toast and the callback run.
                    finishAsync()
                    toast(stringFromResId(R.string.saved))
                    navigable.editGroupDescriptionFragmentDidFinish(this, desc)
                }
            )
        }
    }

    //endregion
}
