/*
 * Hosts a pick-choice screen whose list fragment holds the selected group ids. The header and list
 * titles come from string resources. The bottom start button reads the list's selection: with
 * none, the host is told the flow finished at once. Otherwise one join request is sent for all
 * selected groups, and the finish callback runs from its response. The close image in the action
 * bar reports closing instead.
 */
package co.teltarex.co.fragment.login

import co.teltarex.co.R
import co.teltarex.co.extension.stringFromResId
import co.teltarex.co.fragment.base.BasePickChoiceFragment
import co.teltarex.co.fragment.base.INavigable
import co.teltarex.co.fragment.base.NoNavigable
import co.teltarex.co.model.NamedFun
import co.teltarex.co.net.Service
import co.teltarex.co.net.abstract_.IGroupService
import co.teltarex.co.utils.Navigation
import co.teltarex.co.view.ActionBarParams

class SignedUpRecommendedGroupsFragment : BasePickChoiceFragment<SignedUpRecommendedGroupsListFragment, SignedUpRecommendedGroupsFragment.Navigable, Unit>() {

    interface Navigable : INavigable, NoNavigable {

        fun signedUpRecommendedGroupsFragmentDidClose(fragment: SignedUpRecommendedGroupsFragment)
        fun signedUpRecommendedGroupsFragmentDidFinish(fragment: SignedUpRecommendedGroupsFragment)

    }

    internal val groupService = Service.get(IGroupService::class.java)
    /**
     * These three texts are resolved once, when the fragment object is built. bottomButton, by
     * contrast, creates a new NamedFun on every read.
     */
    override val title: String = R.string.signed_up_recommended_groups_header.stringFromResId()
    override val description: String = R.string.signed_up_recommended_groups_description.stringFromResId()
    override val listTitle: String = R.string.signed_up_recommended_groups_list_header.stringFromResId()
    override val bottomButton: NamedFun
        get() = NamedFun(R.string.signed_up_recommended_groups_start.stringFromResId()) {
            // The content fragment must exist by the time the button runs; the !! throws
            // otherwise.
            if (contentFragment!!.selectedIds.isEmpty()) {
                navigable.signedUpRecommendedGroupsFragmentDidFinish(this)
            } else {
                startAsync {
                    // The list's selectedIds are passed as they are, with no conversion to
                    // integers.
                    groupService.requestJoinMultiple(
                        groupIds = contentFragment!!.selectedIds,
                        response = safeResponse {
                            navigable.signedUpRecommendedGroupsFragmentDidFinish(this)
                        }
                    )
                }
            }
        }

    override fun handleBackPress(): Boolean {
        return true
    }

    override val actionBarParams =
        ActionBarParams(null, ActionBarParams.Image.createClose {
            navigable.signedUpRecommendedGroupsFragmentDidClose(this)
        })

    /**
     * The list fragment is created through Navigation with this screen's navigable.
     */
    override fun createContentFragment(): SignedUpRecommendedGroupsListFragment {
        return Navigation.createBaseFragment(SignedUpRecommendedGroupsListFragment::class, navigable)
    }

}
