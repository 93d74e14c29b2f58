/*
 * Shows one GroupRequest passed as the fragment's param: its text, plus an action bar built from
 * its creator. A bottom button lets users reply to the request, and it is shown only for requests
 * made by someone else. Both the action bar and that button pass the creator's id to the
 * Navigable, which decides where to go.
 */
package co.teltarex.co.fragment.group

import android.view.View
import android.widget.Button
import android.widget.TextView

import co.teltarex.co.R
import co.teltarex.co.extension.stringFromResId
import co.teltarex.co.extension.visibleOrGone
import co.teltarex.co.fragment.base.BaseFragment
import co.teltarex.co.fragment.base.INavigable
import co.teltarex.co.model.GroupRequest
import co.teltarex.co.view.ActionBarParams

class GroupRequestDetailFragment() : BaseFragment<GroupRequestDetailFragment.Navigable, GroupRequest>() {

    //region local data

    override val layoutResourceId = R.layout.fragment_group_request_detail
    /**
     * Lazy because param is not set when the fragment is constructed; it is read the first time
     * the base class asks.
     */
    override val actionBarParams by lazy {
        ActionBarParams(param!!.creator, {
            // it is the value the action bar hands back; its id opens that user.
            navigable.groupRequestDetailFragmentOnUser(this, it.id)
        })
    }
    override val nonSignedUserAccessAllowed: Boolean = true

    //endregion

    //region BaseFragment

    override fun setupUI() {
        super.setupUI()

        requireView().findViewById<TextView>(R.id.tvRequest).text = param!!.text
        requireView().findViewById<View>(R.id.bottomButtons).findViewById<Button>(R.id.button)
            .visibleOrGone(param!!.creator.isMe == false)
        requireView().findViewById<View>(R.id.bottomButtons).findViewById<Button>(R.id.button).text =
            stringFromResId(R.string.group_request_respond)
        requireView().findViewById<View>(R.id.bottomButtons).findViewById<Button>(R.id.button).setOnClickListener {
            // Messages go to the creator, the same id the action bar uses for the profile.
            navigable.groupRequestDetailFragmentOnMessage(this, param!!.creator.id)
        }
    }

    //endregion

    interface Navigable : INavigable {
        fun groupRequestDetailFragmentOnUser(
            groupRequestDetailFragment: GroupRequestDetailFragment,
            userId: String
        )

        fun groupRequestDetailFragmentOnMessage(
            groupRequestDetailFragment: GroupRequestDetailFragment,
            userId: String
        )

    }

}
