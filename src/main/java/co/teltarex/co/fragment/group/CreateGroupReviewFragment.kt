/*
 * Shows a read-only summary of the CreateGroupInfo param and creates the group when the user
 * confirms. The param must be set, with a non-null category, before setupUI runs. After the
 * service reports success, a dialog lets the user either end the flow or invite friends to the
 * returned group. Errors go to the base class's handleError.
 */
package co.teltarex.co.fragment.group

import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import co.teltarex.co.R
import co.teltarex.co.extension.setCachedImage
import co.teltarex.co.extension.stringFromResId
import co.teltarex.co.fragment.base.BaseFragment
import co.teltarex.co.fragment.base.INavigable
import co.teltarex.co.model.CreateGroupInfo
import co.teltarex.co.model.Group
import co.teltarex.co.model.NamedFun
import co.teltarex.co.model.Response
import co.teltarex.co.net.Service
import co.teltarex.co.net.abstract_.IGroupService
import co.teltarex.co.view.ActionBarParams
import co.teltarex.co.view.dialogs.Dialogs

class CreateGroupReviewFragment :
    BaseFragment<CreateGroupReviewFragment.Navigable, CreateGroupInfo>() {
    interface Navigable : INavigable {
        fun createGroupReviewFragmentDidFinish(
            createGroupReviewFragment: CreateGroupReviewFragment,
        )

        fun createGroupReviewFragmentInviteFriends(
            createGroupReviewFragment: CreateGroupReviewFragment,
            group: Group,
        )
    }

    override val actionBarParams = ActionBarParams(R.string.groups_create_review.stringFromResId())
    override val layoutResourceId = R.layout.fragment_create_group_review

    /**
     * Looked up once by interface from the Service registry when the fragment is constructed.
     */
    val groupService: IGroupService = Service[IGroupService::class.java]

    override fun setupUI() {
        super.setupUI()

        // set all the views
        view!!.findViewById<ImageView>(R.id.ivImage).setCachedImage(param!!.imageCacheKey)
        view!!.findViewById<TextView>(R.id.tvGroupName).text = param!!.name
        view!!.findViewById<TextView>(R.id.tvPublic).text =
            if (param!!.public) R.string.group_public.stringFromResId() else R.string.group_closed.stringFromResId()
        // The category must already have been set by an earlier step, because a null category
        // throws here.
        view!!.findViewById<TextView>(R.id.tvCategory).text = param!!.category!!.name
        // A null location means no place was chosen, and the summary shows the worldwide text
        // instead.
        view!!.findViewById<TextView>(R.id.tvLocation).text =
            param!!.location?.name ?: R.string.groups_create_worldwide.stringFromResId()

        // create the group
        view!!.findViewById<Button>(R.id.btnCreate).setOnClickListener { createGroup() }

        // cancel
        view!!.findViewById<Button>(R.id.btnCancel).setOnClickListener {
            // Ends the flow without calling the service.
            navigable.createGroupReviewFragmentDidFinish(this)
        }
    }

    // group
    private fun createGroup() {
        // The success callback calls finishAsync before showing the dialog. The error callback
        // hands the error to handleError instead.
        startAsync {
            groupService.createGroup(
                param!!,
                Response({ group ->
                    finishAsync()
                    // The group already exists at this point. Cancel only ends the flow, while
                    // Invite passes the Group returned by the service to the navigable.
                    Dialogs.show(
                        context,
                        header = R.string.groups_alert_created_header.stringFromResId(),
                        description = R.string.groups_alert_created_description.stringFromResId(),
                        leftButton = NamedFun(
                            name = R.string.cancel.stringFromResId(),
                        ) { navigable.createGroupReviewFragmentDidFinish(this) },
                        rightButton = NamedFun(
                            name = R.string.invite.stringFromResId(),
                        ) { navigable.createGroupReviewFragmentInviteFriends(this, group) },
                    )
                }, { specificError ->
                    handleError(specificError)
                })
            )
        }
    }
}
