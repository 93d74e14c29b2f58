/*
 * Runs the group creation wizard in order: the initial screen, then category, then location, then
 * review. Each step's callback saves that step's data into one shared CreateGroupInfo and opens
 * the next screen, passing this controller as the navigable. Picking an image or a location is a
 * side trip whose result goes to the most recent fragment of the earlier screen's type. The review
 * and invite screens close the flow through finish(). Only createGroupInfo is parceled, so a
 * restored controller keeps the data gathered so far.
 */
package co.teltarex.co.flowController

import android.os.Parcel
import android.os.Parcelable

import co.teltarex.co.extension.getLast
import co.teltarex.co.extension.getPreviousOf
import co.teltarex.co.extension.popToFragment
import co.teltarex.co.fragment.GetLocationFragment
import co.teltarex.co.fragment.ShareFragment
import co.teltarex.co.fragment.group.CreateGroupCategoryFragment
import co.teltarex.co.fragment.group.CreateGroupInitialFragment
import co.teltarex.co.fragment.group.CreateGroupLocationFragment
import co.teltarex.co.fragment.group.CreateGroupReviewFragment
import co.teltarex.co.fragment.group.InviteMembersToGroupFragment
import co.teltarex.co.fragment.group.ShareGroupFragment
import co.teltarex.co.model.Category
import co.teltarex.co.model.CreateGroupInfo
import co.teltarex.co.model.Group
import co.teltarex.co.model.Location
import co.teltarex.co.utils.Navigation

import kotlinx.parcelize.Parceler

class CreateGroupFlowController() : IFlowController, CreateGroupInitialFragment.Navigable, GetImagesFlowController.Navigable, CreateGroupCategoryFragment.Navigable, CreateGroupLocationFragment.Navigable, GetLocationFragment.Navigable, CreateGroupReviewFragment.Navigable, InviteMembersToGroupFragment.Navigable, Parcelable {

    companion object : Parceler<CreateGroupFlowController> {
        @JvmField final val CREATOR = Creator()

        override fun create(parcel: Parcel): CreateGroupFlowController {
            return CreateGroupFlowController().apply {
                // Reads back the CreateGroupInfo written by write; the !! throws if a null was
                // stored there.
                createGroupInfo = parcel.readParcelable<CreateGroupInfo>(CreateGroupInfo::class.java.classLoader)!!
            }
        }

        /**
         * This is an extension on the controller, so writeToParcel has to call it with the
         * companion in scope; it must write fields in the order create reads them.
         */
        override fun CreateGroupFlowController.write(parcel: Parcel, flags: Int) {
            parcel.writeParcelable(createGroupInfo, flags)
        }

    }


    /**
     * Holds the answers gathered across every step and is the only state that survives parceling.
     */
    private var createGroupInfo = CreateGroupInfo();

    fun start() {
        Navigation.switchFragmentInActivity(activity, CreateGroupInitialFragment::class, this)
    }

    /**
     * Pops back to the fragment found before the initial screen; if none is found, nothing is
     * popped and the current screen stays.
     */
    private fun finish() {

        val fragment = Navigation.getPreviousOf(CreateGroupInitialFragment::class, activity)

        if (fragment != null) {
            Navigation.popToFragment(fragment, activity)
        }
    }

    //region CreateGroupInitialFragment.Navigable / Image Callback

    override fun createGroupInitialFragmentDidFinish(createGroupInitialFragment: CreateGroupInitialFragment, name: String, cacheKey: String, isPublic: Boolean) {
        createGroupInfo.name = name
        createGroupInfo.public = isPublic
        createGroupInfo.imageCacheKey = cacheKey

        Navigation.switchFragmentInActivity(activity, CreateGroupCategoryFragment::class, this)
    }

    /**
     * Starts a separate image flow that reports back to this controller in
     * getImagesFlowControllerDidFinish.
     */
    override fun createGroupInitialFragmentAddImage(createGroupInitialFragment: CreateGroupInitialFragment) {
        GetImagesFlowController(navigable = this).start()
    }

    //endregion

    //region CreateGroupCategoryFragment.Navigable

    override fun createGroupCategoryFragmentDidFinish(createGroupCategoryFragment: CreateGroupCategoryFragment, selectedCategories: List<Category>) {
        // Only the first selected category is kept, so [A, B] stores A; an empty list makes
        // first() throw.
        createGroupInfo.category = selectedCategories.first()
        Navigation.switchFragmentInActivity(activity, CreateGroupLocationFragment::class, this)
    }

    //endregion

    //region GetImagesFlowController.Navigable

    override fun getImagesFlowControllerDidFinish(getImagesFlowController: GetImagesFlowController, cacheKeys: List<String>) {
        // The as? cast yields null when no matching fragment is found, and the image is then
        // dropped.
        val fragment = Navigation.getLast(CreateGroupInitialFragment::class, activity) as? CreateGroupInitialFragment

        // The safe call skips the argument when fragment is null, so first() on an empty list
        // throws only if a fragment exists.
        fragment?.setImage(cacheKeys.first())
    }

    //endregion

    //region CreateGroupLocationFragment.Navigable / GetLocation Callback

    override fun createGroupLocationFragmentDidFinish(createGroupLocationFragment: CreateGroupLocationFragment, location: Location?) {

        // A null location is stored as is and passed on to review.
        createGroupInfo.location = location

        // The collected info is handed to the review screen as its parameter.
        Navigation.switchFragmentInActivity(activity, CreateGroupReviewFragment::class, createGroupInfo, this)
    }


    override fun createGroupLocationFragmentGetLocation(createGroupLocationFragment: CreateGroupLocationFragment) {
        Navigation.switchFragmentInActivity(activity, GetLocationFragment::class,GetLocationFragment.Param(), this)
    }

    //endregion

    //region GetLocation Fragment Callback

    override fun getLocationFragmentDidFinish(getLocationFragment: GetLocationFragment, location: Location) {
        // The picked location updates the most recent location form rather than createGroupInfo;
        // it is saved only when that form finishes.
        val locationForm= Navigation.getLast(CreateGroupLocationFragment::class, activity) as? CreateGroupLocationFragment

        locationForm?.updateLocation(location)

        // The form is updated before the pop, so it already shows the new location when it
        // returns.
        Navigation.pop(activity)
    }

    //endregion

    //region CreateGroupReviewFragment.Navigable

    override fun createGroupReviewFragmentDidFinish(createGroupReviewFragment: CreateGroupReviewFragment) {
        // This ends the flow the same way the invite screen's finish and close do.
        finish()
    }

    override fun createGroupReviewFragmentInviteFriends(createGroupReviewFragment: CreateGroupReviewFragment, group: Group) {
        Navigation.switchFragmentInActivity(activity, InviteMembersToGroupFragment::class, InviteMembersToGroupFragment.Param(group.id, group), this)
    }

    //endregion


    //region InviteMembersToGroupFragment.Navigable

    override fun inviteMembersToGroupFragmentDidFinish(inviteMembersToGroupFragment: InviteMembersToGroupFragment) {
        finish()
    }

    override fun inviteMembersToGroupFragmentDidClose(inviteMembersToGroupFragment: InviteMembersToGroupFragment) {
        finish()
    }

    override fun inviteMembersToGroupFragmentOnShare(inviteMembersToGroupFragment: InviteMembersToGroupFragment, group: Group) {
        // The share screen opens with a vertical animation, unlike the horizontal steps of the
        // wizard.
        Navigation.switchFragmentInActivity(activity, ShareGroupFragment::class, ShareFragment.Param(group), this, Navigation.Animation.VERTICAL)
    }

    //endregion


    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // This brings the companion's write extension into scope, with this controller as its
        // receiver.
        with(Companion) {
            write(parcel, flags)
        }
    }

    class Creator : Parcelable.Creator<CreateGroupFlowController> {
        override fun createFromParcel(source: Parcel): CreateGroupFlowController {
            return with(CreateGroupFlowController) {
                create(source)
            }
        }

        override fun newArray(size: Int): Array<CreateGroupFlowController?> {
            // The array is filled with nulls, as Parcelable.Creator expects.
            return Array<CreateGroupFlowController?>(size){null}
        }

    }
}
