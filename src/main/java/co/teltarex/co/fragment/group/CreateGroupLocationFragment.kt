/*
 * Connects the location step of group creation to its navigable by forwarding the base fragment's
 * didFinish and getLocation hooks with this fragment as sender. A null location is passed on
 * unchanged.
 */
package co.teltarex.co.fragment.group

import co.teltarex.co.fragment.base.INavigable
import co.teltarex.co.model.Location

class CreateGroupLocationFragment : GroupLocationFragment<CreateGroupLocationFragment.Navigable, Unit>() {
    interface Navigable : INavigable {
        fun createGroupLocationFragmentDidFinish(
            createGroupLocationFragment: CreateGroupLocationFragment,
            location: Location?,
        )

        fun createGroupLocationFragmentGetLocation(
            createGroupLocationFragment: CreateGroupLocationFragment,
        )
    }

    override fun didFinish(location: Location?) {
        navigable.createGroupLocationFragmentDidFinish(this, location)
    }

    override fun getLocation() {
        navigable.createGroupLocationFragmentGetLocation(this)
    }
}
