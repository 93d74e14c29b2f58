/*
 * Runs the phone-verification flow by opening the verifications screen and answering callbacks
 * from the verifications, phone-entry and code-entry screens, each time pushing or popping
 * fragments through Navigation. The state these steps share is the user read live from the
 * VerificationsFragment on the back stack. The phone screens change that user in place, and the
 * verifications screen later hands it back through this controller's own Navigable. Only that
 * Navigable is written to a Parcel, so the controller can be rebuilt with nothing else.
 */
package co.teltarex.co.flowController

import android.os.Parcel
import android.os.Parcelable

import co.teltarex.co.extension.getLast
import co.teltarex.co.extension.popToFragment
import co.teltarex.co.fragment.base.INavigable
import co.teltarex.co.fragment.userProfile.VerificationsFragment
import co.teltarex.co.fragment.userProfile.editProfile.VerifyPhoneCodeFragment
import co.teltarex.co.fragment.userProfile.editProfile.VerifyPhoneFragment
import co.teltarex.co.model.User
import co.teltarex.co.utils.Navigation

class VerificationsFlowController(private val navigable: Navigable) :
    IFlowController,
    VerificationsFragment.Navigable,
    VerifyPhoneFragment.Navigable,
    VerifyPhoneCodeFragment.Navigable {

    // User held by the verifications screen currently on the back stack
    private val user: User?
        get() = (Navigation.getLast(VerificationsFragment::class, activity) as VerificationsFragment?)?.param

    /**
     * Call this first, because the user getter and every callback depend on the
     * VerificationsFragment it opens with `this` as its navigable.
     */
    fun start(user: User) {
        Navigation.switchFragmentInActivity(
            activity,
            VerificationsFragment::class,
            user,
            this
        )
    }

    override fun verificationsFragmentDidFinish(
        verificationsFragment: VerificationsFragment,
        user: User
    ) {
        // The user returned here comes from the verifications screen, not from this controller, so
        // it carries the flags set by the phone callbacks.
        navigable.verificationsFlowControllerDidFinish(this, user)
    }

    override fun verificationsFragmentVerifyPhone(verificationsFragment: VerificationsFragment) {
        Navigation.switchFragmentInActivity(
            activity,
            VerifyPhoneFragment::class,
            this,
            Navigation.Animation.VERTICAL
        )
    }

    override fun verificationsFragmentVerifyPhoneCode(verificationsFragment: VerificationsFragment) {
        Navigation.switchFragmentInActivity(
            activity,
            VerifyPhoneCodeFragment::class,
            this,
            Navigation.Animation.VERTICAL
        )
    }

    override fun verifyPhoneFragmentDidFinish(
        verifyPhoneFragment: VerifyPhoneFragment,
        countryCode: String,
        phone: String
    ) {
        user?.phoneCountryCode = countryCode
        user?.phone = phone
        user?.waitingForVerifyPhone = true

        // If a code screen is already further down the stack, the flow goes back to it and does
        // not stack a second one.
        val lastOfCode = Navigation.getLast(
            VerifyPhoneCodeFragment::class,
            activity
        ) as VerifyPhoneCodeFragment?
        if (lastOfCode != null) {
            Navigation.popToFragment(lastOfCode::class, activity)
        } else {
            // The phone screen is popped before the code screen is pushed, so Back from the code
            // screen lands on the verifications screen.
            Navigation.pop(activity)
            Navigation.switchFragmentInActivity(
                activity,
                VerifyPhoneCodeFragment::class,
                this,
                Navigation.Animation.VERTICAL
            )
        }
    }

    /**
     * Unlike the branch taken when the number is submitted, nothing is popped here, so the phone
     * screen stays under the code screen.
     */
    override fun verifyPhoneFragmentOnHaveCode(verifyPhoneFragment: VerifyPhoneFragment) {
        val last = Navigation.getLast(
            VerifyPhoneCodeFragment::class,
            activity
        ) as VerifyPhoneCodeFragment?
        if (last != null) {
            Navigation.popToFragment(last::class, activity)
        } else {
            Navigation.switchFragmentInActivity(
                activity,
                VerifyPhoneCodeFragment::class,
                this,
                Navigation.Animation.VERTICAL
            )
        }
    }

    /**
     * This switches the user from waiting to verified, then drops the phone and code screens by
     * popping back to the verifications screen.
     */
    override fun verifyPhoneCodeFragmentDidFinish(verifyPhoneCodeFragment: VerifyPhoneCodeFragment) {
        user?.waitingForVerifyPhone = false
        user?.verifiedByPhone = true
        Navigation.popToFragment(
            VerificationsFragment::class,
            activity
        )
    }

    /**
     * Resending goes back to an existing phone-entry screen if there is one, and otherwise pushes
     * a new one on top of the code screen.
     */
    override fun verifyPhoneCodeFragmentOnResendCode(verifyPhoneCodeFragment: VerifyPhoneCodeFragment) {
        val lastOfPhone = Navigation.getLast(
            VerifyPhoneFragment::class,
            activity
        ) as VerifyPhoneFragment?
        if (lastOfPhone != null) {
            Navigation.popToFragment(lastOfPhone::class, activity)
        } else {
            Navigation.switchFragmentInActivity(
                activity,
                VerifyPhoneFragment::class,
                this,
                Navigation.Animation.VERTICAL
            )
        }
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The user is not written, because it is read back from the verifications fragment.
        parcel.writeParcelable(navigable, flags)
    }

    class Creator : Parcelable.Creator<VerificationsFlowController> {
        /**
         * The cast needs a non-null Navigable in the parcel; a null one fails here.
         */
        override fun createFromParcel(source: Parcel): VerificationsFlowController =
            VerificationsFlowController(
                source.readParcelable<Navigable>(VerificationsFlowController::class.java.classLoader) as Navigable
            )

        override fun newArray(size: Int): Array<VerificationsFlowController?> = arrayOfNulls(
            size
        )
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<VerificationsFlowController> = Creator()
    }

    interface Navigable : INavigable {
        fun verificationsFlowControllerDidFinish(
            verificationsFlowController: VerificationsFlowController,
            user: User
        )
    }

}
