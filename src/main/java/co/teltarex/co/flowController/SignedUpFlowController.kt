/*
 * Runs the onboarding steps shown after a user signs up by switching fragments in the activity and
 * reacting to each screen's finish or close callback. The controller passes itself as the
 * navigable to every screen and nested flow controller, so each step reports back here and the
 * matching callback picks the next screen. The steps run in this order: welcome, username, the
 * university sub-flow, an optional university info screen, location, preferred items, then
 * recommended groups. Any close or cancel, and finishing the last screen, hands off to the main
 * flow. The user object is the only state, and it is what gets parceled.
 */
package co.teltarex.co.flowController

import android.os.Parcel
import android.os.Parcelable

import co.teltarex.co.extension.getLast
import co.teltarex.co.fragment.login.SignedUpLocationFragment
import co.teltarex.co.fragment.login.SignedUpPreferredItemsFragment
import co.teltarex.co.fragment.login.SignedUpRecommendedGroupsFragment
import co.teltarex.co.fragment.login.SignedUpUniInfoFragment
import co.teltarex.co.fragment.login.SignedUpUsernameFragment
import co.teltarex.co.fragment.login.SignedUpWelcomeFragment
import co.teltarex.co.model.University
import co.teltarex.co.model.UserAbs
import co.teltarex.co.utils.Navigation

/**
 * Implements every screen's Navigable interface, so each fragment and sub-flow it launches can
 * call back into this one object.
 */
class SignedUpFlowController(private val userLogin: UserAbs) : IFlowController, SignedUpWelcomeFragment.Navigable, SignedUpUsernameFragment.Navigable, UniversityFlowController.Navigable, SignedUpUniInfoFragment.Navigable, SignedUpLocationFragment.Navigable, SignedUpPreferredItemsFragment.Navigable, SignedUpRecommendedGroupsFragment.Navigable, GetImagesFlowController.Navigable {
    /**
     * Only this first screen passes an explicit vertical animation; later switches use whatever
     * default the navigation helper applies.
     */
    fun start() {
        Navigation.switchFragmentInActivity(
            activity,
            SignedUpWelcomeFragment::class,
            SignedUpWelcomeFragment.Param(userLogin),
            this,
            Navigation.Animation.VERTICAL)
    }

    override fun signedUpWelcomeFragmentDidFinish(signedUpWelcomeFragment: SignedUpWelcomeFragment) {
        Navigation.switchFragmentInActivity(
            activity,
            SignedUpUsernameFragment::class,
            SignedUpUsernameFragment.Param(userLogin),
            this)
    }

    override fun signedUpWelcomeFragmentDidClose(signedUpWelcomeFragment: SignedUpWelcomeFragment) {
        onClose()
    }

    /**
     * Opens a nested image flow with this controller as its navigable, so its result arrives in
     * getImagesFlowControllerDidFinish and not in a fragment callback.
     */
    override fun signedUpWelcomeFragmentOnGetImage(signedUpWelcomeFragment: SignedUpWelcomeFragment) {
        GetImagesFlowController(navigable = this).start()
    }

    override fun signedUpUsernameFragmentDidFinish(signedUpUsernameFragment: SignedUpUsernameFragment) {
        UniversityFlowController(this).start()
    }

    override fun signedUpUsernameFragmentDidClose(signedUpUsernameFragment: SignedUpUsernameFragment) {
        onClose()
    }

    /**
     * A null university skips the info screen and goes straight to location. Otherwise the
     * university is stored on the user before the info screen's param is built, which is why the
     * non-null assertion there holds.
     */
    override fun universityFlowControllerDidFinish(university: University?) {
        if (university != null) {
            userLogin.university = university
            Navigation.switchFragmentInActivity(
                activity,
                SignedUpUniInfoFragment::class,
                SignedUpUniInfoFragment.Param(userLogin.university!!),
                this)
        } else {
            onLocation()
        }
    }

    override fun universityFlowControllerDidCancel() {
        onClose()
    }

    override fun signedUpUniInfoFragmentDidFinish(signedUpUniInfoFragment: SignedUpUniInfoFragment) {
        onLocation()
    }

    override fun signedUpUniInfoFragmentDidClose(signedUpUniInfoFragment: SignedUpUniInfoFragment) {
        onClose()
    }

    /**
     * Shared by both university branches, so location follows whether or not a university was
     * chosen.
     */
    private fun onLocation() {
        Navigation.switchFragmentInActivity(
            activity,
            SignedUpLocationFragment::class,
            this)
    }

    override fun signedUpLocationFragmentDidFinish(signedUpLocationFragment: SignedUpLocationFragment) {
        Navigation.switchFragmentInActivity(
            activity,
            SignedUpPreferredItemsFragment::class,
            this)
    }

    override fun signedUpLocationFragmentDidClose(signedUpLocationFragment: SignedUpLocationFragment) {
        onClose()
    }

    override fun signedUpPreferredItemsFragmentDidFinish(signedUpPreferredItemsFragment: SignedUpPreferredItemsFragment) {
        Navigation.switchFragmentInActivity(
            activity,
            SignedUpRecommendedGroupsFragment::class,
            this)
    }

    override fun signedUpPreferredItemsFragmentDidClose(signedUpPreferredItemsFragment: SignedUpPreferredItemsFragment) {
        onClose()
    }

    /**
     * Finishing the last screen ends the flow the same way a close does.
     */
    override fun signedUpRecommendedGroupsFragmentDidFinish(signedUpRecommendedGroupsFragment: SignedUpRecommendedGroupsFragment) {
        onClose()
    }

    override fun signedUpRecommendedGroupsFragmentDidClose(signedUpRecommendedGroupsFragment: SignedUpRecommendedGroupsFragment) {
        onClose()
    }

    /**
     * Delivers the cache keys to the most recent welcome fragment; if none is found, the safe call
     * drops them without error.
     */
    override fun getImagesFlowControllerDidFinish(getImagesFlowController: GetImagesFlowController, cacheKeys: List<String>) {
        (Navigation.getLast(SignedUpWelcomeFragment::class, activity) as SignedUpWelcomeFragment?)?.onGetImage(cacheKeys)
    }

    /**
     * Every exit path in this flow ends here and starts the main flow.
     */
    private fun onClose() {
        MainFlowController().start()
    }

    // Parcelable
    override fun describeContents() = 0
    /**
     * Only userLogin is written, and CREATOR reads it back as one parcelable, so any new field
     * must be added to both places in the same order.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(userLogin, flags)
    }
    companion object {
        @JvmField val CREATOR: Parcelable.Creator<SignedUpFlowController> = object : Parcelable.Creator<SignedUpFlowController> {
            override fun newArray(size: Int): Array<SignedUpFlowController?> = arrayOfNulls(size)
            // The cast expects the parcel to hold the UserAbs written by writeToParcel.
            override fun createFromParcel(source: Parcel): SignedUpFlowController {
                return SignedUpFlowController(
                    source.readParcelable<Parcelable>(SignedUpFlowController::class.java.classLoader) as UserAbs)
            }
        }
    }
}
