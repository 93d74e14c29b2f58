/*
 * Lets the user pick one group privacy value from every Group.Privacy entry and saves it. The
 * privacy from Param is preselected. On confirm, the first selected value is sent with
 * editGroupPrivacy and Param.groupId. In the response handler it is then passed to the Navigable.
 */
package co.teltarex.co.fragment.group

import android.os.Parcelable
import co.teltarex.co.R
import co.teltarex.co.extension.stringFromResId
import co.teltarex.co.fragment.SelectDataFragment
import co.teltarex.co.fragment.base.INavigable
import co.teltarex.co.model.Group
import co.teltarex.co.net.Service
import co.teltarex.co.net.abstract_.IGroupService
import kotlinx.android.parcel.Parcelize

class EditGroupPrivacyFragment : SelectDataFragment<EditGroupPrivacyFragment.Navigable, EditGroupPrivacyFragment.Param, Group.Privacy>() {

    //---
    // Base
    //--

    override val singleCheckMode = true
    override val title = stringFromResId(R.string.group_privacy)
    /**
     * Every enum entry is offered, in declaration order.
     */
    override val data = Group.Privacy.values().toList()
    /**
     * A getter, so param is read on each access rather than once at construction like title and
     * data.
     */
    override val preselectedData get() = listOf(param!!.privacy)

    //---
    // Async Requests
    //---

    private val groupService : IGroupService = Service.get(IGroupService::class.java)

    //---
    // User Actions
    //---

    override fun didConfirm(selectedData: List<Group.Privacy>) {
        // Only the first selected value is used, and singleCheckMode is set for a single choice.
        val privacy = selectedData.first()
        startAsync {
            groupService.editGroupPrivacy(param!!.groupId, privacy, safeResponse {
                finishAsync()
                toast(stringFromResId(R.string.saved))
                // The same privacy value that was sent is reported, after finishAsync and the
                // toast.
                navigable.editGroupPrivacyFragmentDidFinish(this, privacy)
            })
        }
    }

    //---
    // Param
    //---

    @Parcelize
    data class Param(
        val groupId: String,
        val privacy: Group.Privacy
    ) : Parcelable

    //---
    // Navigable
    //---

    interface Navigable : INavigable {
        fun editGroupPrivacyFragmentDidFinish(fragment: EditGroupPrivacyFragment, privacy: Group.Privacy)
    }

}
