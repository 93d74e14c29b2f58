/*
 * Lets the user pick one post-notification setting for a group out of every Group.PostNotification
 * value, starting from the value passed in Param. On confirm, the first selected value is sent to
 * the group service. Only after the service answers through safeResponse does the fragment end its
 * async state, show a toast and hand that same value to the Navigable. Param carries the group id
 * and the current setting across a Parcel.
 */
package co.teltarex.co.fragment.group

import android.os.Parcel
import android.os.Parcelable

import co.teltarex.co.R
import co.teltarex.co.extension.stringFromResId
import co.teltarex.co.fragment.SelectDataFragment
import co.teltarex.co.fragment.base.INavigable
import co.teltarex.co.model.Group
import co.teltarex.co.net.Service
import co.teltarex.co.net.abstract_.IGroupService

class GroupNotificationsFragment :
    SelectDataFragment<GroupNotificationsFragment.Navigable, GroupNotificationsFragment.Param, Group.PostNotification>() {

    //region local data

    override val data = Group.PostNotification.values().toList()
    /**
     * With single check, only the first entry of selectedData is read in didConfirm.
     */
    override val singleCheckMode: Boolean = true
    override val title = stringFromResId(R.string.notifications)

    //endregion

    //region api

    internal val groupService = Service.get(IGroupService::class.java)

    //endregion

    //region SelectDataFragment

    override val preselectedData: List<Group.PostNotification>
        get() {
            // Throws if the fragment was opened without a Param; the list always holds exactly one
            // value.
            return listOf(param!!.preselectedNotification)
        }

    override fun didConfirm(selectedData: List<Group.PostNotification>) {
        // The Navigable is not told anything until the service responds, so the caller only learns
        // about a value the server received.
        startAsync {
            groupService.editGroupNotificationSettings(
                param!!.groupId,
                selectedData.first(),
                safeResponse {
                    finishAsync()
                    toast(stringFromResId(R.string.saved))
                    navigable.groupNotificationsFragmentDidFinish(
                        this@GroupNotificationsFragment,
                        selectedData.first()
                    )
                })
        }
    }

    //endregion

    data class Param(
        val groupId: String,
        val preselectedNotification: Group.PostNotification
    ) : Parcelable {
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(groupId)
            // The enum is written by name so createFromParcel can rebuild it with valueOf; write
            // order (id, then name) must match the read order.
            parcel.writeString(preselectedNotification.name)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<Param> {
            override fun createFromParcel(parcel: Parcel): Param {
                // Both reads use !!, so a missing string, or a name that no constant has, throws
                // here.
                return Param(parcel.readString()!!, Group.PostNotification.valueOf(parcel.readString()!!))
            }

            override fun newArray(size: Int): Array<Param?> {
                return arrayOfNulls(size)
            }
        }
    }

    interface Navigable : INavigable {

        fun groupNotificationsFragmentDidFinish(
            groupNotificationsFragment: GroupNotificationsFragment,
            notification: Group.PostNotification
        )

    }

}
