/*
 * Runs university selection. start opens the option screen with no argument, and startEditing
 * opens the edit screen with the given university. Finishing the option screen passes its
 * university, possibly null, to the outer navigable, and closing it reports a cancel. The "no
 * university found" branch pushes two vertical screens in turn, the not-found form and then a
 * thanks screen, and ends by reporting a null university. Parcelling writes only the outer
 * navigable, so that object must itself be Parcelable.
 */
package co.teltarex.co.flowController

import android.os.Parcel
import android.os.Parcelable

import co.teltarex.co.fragment.base.INavigable
import co.teltarex.co.fragment.login.university.EditUniversityOptionFragment
import co.teltarex.co.fragment.login.university.UniversityNotFoundFragment
import co.teltarex.co.fragment.login.university.UniversityNotFoundThanksFragment
import co.teltarex.co.fragment.login.university.UniversityOptionFragment
import co.teltarex.co.model.University
import co.teltarex.co.utils.Navigation

class UniversityFlowController: IFlowController, UniversityOptionFragment.Navigable,
        UniversityNotFoundFragment.Navigable, UniversityNotFoundThanksFragment.Navigable {


    /**
     * This receives the flow's outcome and is the only state that writeToParcel saves.
     */
    private val navigable: UniversityFlowController.Navigable

    interface Navigable : INavigable {
        fun universityFlowControllerDidFinish(university: University?)
        fun universityFlowControllerDidCancel()
    }

    constructor(navigable: UniversityFlowController.Navigable) {
        this.navigable = navigable
    }

    override fun describeContents(): Int
            = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // The cast throws ClassCastException if the navigable is not Parcelable, so the parcel
        // write fails.
        dest.writeParcelable(navigable as Parcelable, flags)
    }

    fun start()
            = Navigation.switchFragmentInActivity(activity, UniversityOptionFragment::class, null, this)

    /**
     * The university, even when null, goes to the edit screen as its argument.
     */
    fun startEditing(university: University?)
            = Navigation.switchFragmentInActivity(activity, EditUniversityOptionFragment::class, university, this)

    override fun universityOptionFragmentDidFinish(universityOptionFragment: UniversityOptionFragment, university: University?) {
        navigable.universityFlowControllerDidFinish(university)
    }

    override fun universityOptionFragmentDidClose(universityOptionFragment: UniversityOptionFragment) {
        navigable.universityFlowControllerDidCancel()
    }

    override fun universityOptionFragmentNoUniFound(universityOptionFragment: UniversityOptionFragment) {
        // This overload takes no argument before the controller, unlike the switches in start and
        // startEditing.
        Navigation.switchFragmentInActivity(activity, UniversityNotFoundFragment::class, this, Navigation.Animation.VERTICAL)
    }

    override fun universityNotFoundFragmentDidFinish(fragment: UniversityNotFoundFragment) {
        Navigation.switchFragmentInActivity(activity, UniversityNotFoundThanksFragment::class, this, Navigation.Animation.VERTICAL)
    }

    override fun universityNotFoundThanksFragmentDidFinish(universityNotFoundThanksFragment: UniversityNotFoundThanksFragment) {
        // This reuses the finish callback rather than the cancel one, so the navigable sees the
        // not-found path as finishing with no university.
        navigable.universityFlowControllerDidFinish(null)
    }


    companion object {
        @JvmField val CREATOR = object : Parcelable.Creator<UniversityFlowController> {
            override fun createFromParcel(`in`: Parcel): UniversityFlowController {
                // The navigable is read back with this class's class loader, in the same
                // single-field layout that writeToParcel wrote.
                return UniversityFlowController(`in`.readParcelable(UniversityFlowController::class.java.classLoader))
            }

            override fun newArray(size: Int): Array<UniversityFlowController?> {
                return arrayOfNulls(size)
            }
        }
    }
}
