/*
 * Sign-in screen that sets up the email and password fields, a Facebook login, and links to
 * sign-up and password recovery. It reports each outcome to the hosting Navigable. setupUI
 * configures the fields and click listeners, then logs a SignInEvent. The login and facebookLogin
 * calls take callbacks: a successful sign-in goes to loginFragmentDidLogin, while the Facebook
 * path can instead return a UserAbs that is passed to loginFragmentDidRegister.
 */
package co.teltarex.co.fragment.login

import co.teltarex.co.Analytics
import co.teltarex.co.R
import co.teltarex.co.SignInEvent
import co.teltarex.co.extension.setEnableControl
import co.teltarex.co.extension.setInputEmail
import co.teltarex.co.extension.stringFromResId
import co.teltarex.co.fragment.base.BaseFragment
import co.teltarex.co.fragment.base.INavigable
import co.teltarex.co.model.UserAbs
import co.teltarex.co.utils.ILogin
import co.teltarex.co.view.ActionBarParams
import kotlinx.android.synthetic.main.fragment_login.*

class LoginFragment : BaseFragment<LoginFragment.Navigable, Unit>(), ILogin {

    override val layoutResourceId: Int
        get() = R.layout.fragment_login

    // Built lazily on first access: no title, and a close image as the right button.
    override val actionBarParams by lazy {
        ActionBarParams(null, rightButton = ActionBarParams.Image.createClose())
    }

    override val nonSignedUserAccessAllowed = true

    override fun setupUI() {

        setupForms()
        setupButtons()

        // Logged on every setupUI call, so the event is recorded again whenever the UI is set up
        // again.
        Analytics.log(SignInEvent)
    }

    private fun setupForms() {
        vEmail.setLeftImage(R.drawable.ic_email)
        vEmail.etInput.hint = stringFromResId(R.string.login_email_address)
        vEmail.etInput.setInputEmail()

        vPassword.etInput.hint = stringFromResId(R.string.password)
    }

    private fun setupButtons() {
        btnFbLogin.setOnClickListener {
            // The second callback means the account is already signed in. The third receives a
            // user that still needs registration.
            facebookLogin(this, { navigable.loginFragmentDidLogin(this) }, { navigable.loginFragmentDidRegister(this, it) })
        }

        btnSignUp.setOnClickListener {
            navigable.loginFragmentSignUp(this)
        }

        tvForgotten.setOnClickListener {
            navigable.loginFragmentForgotPassword(this)
        }

        // The login button stays disabled until both inputs are filled
        vLoginButton.isEnabled = false
        vLoginButton.setEnableControl(vEmail.etInput, vPassword.etInput)

        vLoginButton.setOnClickListener {
            // Both values are read as typed, without trimming, at click time.
            val email = vEmail.etInput.text.toString()
            val password = vPassword.etInput.text.toString()

            // Only a success callback is given here, and it routes straight to the same handler as
            // a Facebook sign-in.
            login(email, password, { navigable.loginFragmentDidLogin(this) })
        }
    }

    // Each method maps to one control on this screen, so the host owns all navigation away from
    // login.
    interface Navigable : INavigable {
        fun loginFragmentDidLogin(loginFragment: LoginFragment)
        fun loginFragmentDidRegister(loginFragment: LoginFragment, user: UserAbs)
        fun loginFragmentForgotPassword(loginFragment: LoginFragment)
        fun loginFragmentSignUp(loginFragment: LoginFragment)
    }
}
