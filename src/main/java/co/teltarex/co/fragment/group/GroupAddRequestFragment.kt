/*
 * Lets the user write a text request for a group and submit it. setupUI sets up an empty multiline
 * field capped at 1500 characters, and its confirm button hands the typed text to confirm. confirm
 * sends the text under the group id carried in Param, then shows a toast and tells the Navigable
 * host it is done.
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

class GroupAddRequestFragment : TextInputFragment<GroupAddRequestFragment.Navigable, GroupAddRequestFragment.Param>() {
    override val actionBarParams = ActionBarParams(stringFromResId(R.string.add_group_request))
    private val groupService = Service.get(IGroupService::class.java)

    interface Navigable : INavigable {
        fun groupAddRequestFragmentDidFinish(fragment: GroupAddRequestFragment)
    }

    override fun setupUI() {
        super.setupUI()
        setInput("", stringFromResId(R.string.group_request_add_hint))
        setMaxLength(1500)
        setMultiline(true)
        setConfirm(stringFromResId(R.string.add_group_request)) { confirm(it) }
    }

    private fun confirm(request: String) {
        startAsync {
            // The group id comes from Param, so the fragment must be given a Param before
            // confirming; otherwise param!! throws.
            groupService.addGroupRequest(param!!.groupId, request, safeResponse {
                // finishAsync closes the startAsync block opened above, before the toast and the
                // navigation to the host.
                finishAsync()
                toast(stringFromResId(R.string.group_request_added))
                navigable.groupAddRequestFragmentDidFinish(this)
            })
        }
    }

    data class Param(val groupId: String) : Parcelable {
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(groupId)
        }

        override fun describeContents(): Int = 0

        companion object CREATOR : Parcelable.Creator<Param> {
            /**
             * Only groupId is written in writeToParcel, so it is the only value read back here; a
             * null string in the parcel throws at the !!.
             */
            override fun createFromParcel(parcel: Parcel): Param = Param(parcel.readString()!!)
            override fun newArray(size: Int): Array<Param?> = arrayOfNulls(size)
        }
    }
}
