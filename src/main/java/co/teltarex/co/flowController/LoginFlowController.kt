/*
 * Runs the sign-in part of the app: `startLogin`, `startRegistration` and `startInvalidToken`
 * record a starting screen in `startType` and open `LoginActivity` with this controller. When the
 * activity reports it has started, `startType` picks the login or sign-up fragment. The fragment
 * callbacks then move between login, sign-up and forgot-password, or hand off to
 * `MainFlowController` or `SignedUpFlowController`. `startType` is the only state the companion
 * `Parceler` writes and reads back.
 */
package co.teltarex.co.flowController

import android.os.Parcel
import co.teltarex.co.activity.LoginActivity
import co.teltarex.co.extension.getPreviousOf
import co.teltarex.co.extension.toEnum
import co.teltarex.co.fragment.login.ForgotPasswordFragment
import co.teltarex.co.fragment.login.LoginFragment
import co.teltarex.co.fragment.login.SignUpFragment
import co.teltarex.co.model.UnitParcelable
import co.teltarex.co.model.UserAbs
import co.teltarex.co.utils.Navigation
import kotlinx.parcelize.Parceler
import kotlinx.android.parcel.Parcelize

@Parcelize
class LoginFlowController : IFlowController, LoginActivity.Navigable,
    LoginFragment.Navigable, ForgotPasswordFragment.Navigable, SignUpFragment.Navigable {

    enum class Type {
        Login, Register
    }

    companion object : Parceler<LoginFlowController> {

        override fun create(parcel: Parcel): LoginFlowController {

            val flowController = LoginFlowController()
            // Reads the single int written by `write`, so both sides must keep the same order and
            // count of values; for example, 1 read back here gives `Register`.
            flowController.startType = parcel.readInt().toEnum(Type::class)

            return flowController
        }

        override fun LoginFlowController.write(parcel: Parcel, flags: Int) {
            // Stores the ordinal rather than the name, so reordering the `Type` constants changes
            // which screen an existing parcel maps to.
            parcel.writeInt(startType.ordinal)
        }
    }

    /**
     * Set in `start` and read in `loginActivityDidStart`; stays `Login` unless a start method
     * chose otherwise.
     */
    private var startType = Type.Login

    fun startLogin() = start(Type.Login)
    fun startRegistration() = start(Type.Register)
    /**
     * Opens the login screen with both `noHistory` and `closeCurrentActivity` set to true.
     */
    fun startInvalidToken() = start(Type.Login, true, true)

    private fun start(type: Type, noHistory: Boolean = false, closeCurrentActivity: Boolean = false) {
        // Assigned before `switchActivity` receives this controller, because `startType` is the
        // state that the `Parceler` carries into the activity.
        startType = type
        Navigation.switchActivity(
            activity,
            LoginActivity::class,
            this,
            UnitParcelable,
            noHistory,
            closeCurrentActivity
        )
    }

    // LoginActivity.Navigable
    override fun loginActivityDidStart(loginActivity: LoginActivity) {

        when(startType) {
            Type.Login -> navigateToLogin()
            Type.Register -> navigateToSignUp()
        }
    }

    // LoginFragment.Navigable
    override fun loginFragmentSignUp(loginFragment: LoginFragment) {

        // When `getPreviousOf` finds a `SignUpFragment` before the login screen, popping returns
        // to it instead of stacking another sign-up fragment.
        if (Navigation.getPreviousOf(LoginFragment::class, activity) is SignUpFragment)
            Navigation.pop(activity)
        else navigateToSignUp()
    }

    override fun loginFragmentForgotPassword(loginFragment: LoginFragment) {
        Navigation.switchFragmentInActivity(activity, ForgotPasswordFragment::class, this)
    }

    override fun loginFragmentDidLogin(loginFragment: LoginFragment) {
        navigateToMain()
    }

    override fun loginFragmentDidRegister(loginFragment: LoginFragment, user: UserAbs) {
        // Both login and sign-up registration hand the new user to `SignedUpFlowController`.
        SignedUpFlowController(user).start()
    }

    // ForgotPasswordFragment.Navigable
    override fun forgotPasswordFragmentDidFinish(forgotPasswordFragment: ForgotPasswordFragment) {
        Navigation.pop(activity)
    }

    // SignUpFragment.Navigable
    override fun signUpFragmentLogin(signUpFragment: SignUpFragment) {

        // Mirror of `loginFragmentSignUp`: pops back to an existing `LoginFragment` instead of
        // adding a new one.
        if (Navigation.getPreviousOf(SignUpFragment::class, activity) is LoginFragment)
            Navigation.pop(activity)
        else navigateToLogin()
    }

    override fun signUpFragmentDidLogin(signUpFragment: SignUpFragment) {
        navigateToMain()
    }

    override fun signUpFragmentDidRegister(signUpFragment: SignUpFragment, user: UserAbs) {
        SignedUpFlowController(user).start()
    }

    // sub navigation
    private fun navigateToMain() = MainFlowController().start()

    private fun navigateToLogin() {
        Navigation.switchFragmentInActivity(
            activity,
            LoginFragment::class,
            this,
            Navigation.Animation.VERTICAL)
    }

    private fun navigateToSignUp() {
        Navigation.switchFragmentInActivity(
            activity,
            SignUpFragment::class,
            this,
            Navigation.Animation.VERTICAL)
    }
}
