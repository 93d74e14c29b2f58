/*
 * Lets the user change a group's location and saves it to the server. The starting value comes
 * from Param.location on first creation. On finish, editGroupLocation is sent with Param.groupId
 * and the chosen location. Only inside the response callback is the Navigable told, with that same
 * value. Picking a location is handed to the Navigable through getLocation.
 */
package co.teltarex.co.fragment.group

import android.os.Bundle
import android.os.Parcelable
import android.view.View
import android.widget.Button
import co.teltarex.co.R
import co.teltarex.co.extension.stringFromResId
import co.teltarex.co.fragment.base.INavigable
import co.teltarex.co.model.Location
import co.teltarex.co.net.Service
import co.teltarex.co.net.abstract_.IGroupService
import kotlinx.android.parcel.Parcelize

class EditGroupLocationFragment : GroupLocationFragment<EditGroupLocationFragment.Navigable, EditGroupLocationFragment.Param>() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Seed from Param only on first creation, so a recreated fragment keeps its current
        // location instead of being reset to the original one.
        if(savedInstanceState == null) {
            location = param?.location
        }
    }

    override fun setupUI() {
        super.setupUI()
        // Relabels the shared bottom button as save. It dereferences view with !!, so it must run
        // once the view exists.
        view!!.findViewById<View>(R.id.bottomButtons).findViewById<Button>(R.id.button).text = stringFromResId(R.string.save)
    }

    //---
    // Async Requests
    //---

    private val groupService : IGroupService = Service.get(IGroupService::class.java)

    //---
    // User Actions
    //---

    override fun didFinish(location: Location?) {
        startAsync {
            // A null location is sent unchanged.
            groupService.editGroupLocation(param!!.groupId, location, safeResponse {
                finishAsync()
                toast(stringFromResId(R.string.saved))
                // The toast and the Navigable callback both run after finishAsync, inside the
                // response handler.
                navigable.editGroupLocationFragmentDidFinish(this, location)
            })
        }
    }

    override fun getLocation() {
        // Location picking is delegated to the Navigable instead of being done here.
        navigable.editGroupLocationFragmentGetLocation(this)
    }

    //---
    // Param
    //---

    @Parcelize
    data class Param(
            val groupId: String,
            val location: Location?
    ) : Parcelable

    //---
    // Navigable
    //---

    interface Navigable : INavigable {
        fun editGroupLocationFragmentDidFinish(fragment: EditGroupLocationFragment, location: Location?)
        fun editGroupLocationFragmentGetLocation(fragment: EditGroupLocationFragment)
    }

}
