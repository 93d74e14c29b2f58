/*
 * Runs a sign-up screen where the email, name and password fields are checked on every text change
 * to decide whether the sign-up button is enabled. Tapping sign-up first asks the user service
 * whether the email is free. Only then does it pack the field values, the promotions checkbox and
 * the referral code into a RegistrationInfo for register, and hand the resulting user to the
 * Navigable host. The login and Facebook buttons also report back through Navigable. Field values
 * are read live from the input views through getter properties rather than stored.
 */
package co.teltarex.co.fragment.login

import android.text.InputType
import android.text.TextUtils
import android.util.Patterns
import android.widget.LinearLayout
import co.teltarex.co.Analytics
import co.teltarex.co.R
import co.teltarex.co.SignUpEvent
import co.teltarex.co.extension.afterFocusChanged
import co.teltarex.co.extension.fullText
import co.teltarex.co.extension.inputTypeText
import co.teltarex.co.extension.setEnabledAnimated
import co.teltarex.co.extension.setInputEmail
import co.teltarex.co.extension.showKeyboard
import co.teltarex.co.extension.stringFromResId
import co.teltarex.co.extension.visibleOrInvisible
import co.teltarex.co.fragment.base.BaseFragment
import co.teltarex.co.fragment.base.INavigable
import co.teltarex.co.model.RegistrationInfo
import co.teltarex.co.model.UserAbs
import co.teltarex.co.net.Service
import co.teltarex.co.net.abstract_.IUserService
import co.teltarex.co.utils.ILogin
import co.teltarex.co.view.ActionBarParams
import co.teltarex.co.view.PasswordStrengthView
import co.teltarex.co.view.input.InputView
import co.teltarex.co.view.input.SecuredInputView
import kotlinx.android.synthetic.main.fragment_singup.*

class SignUpFragment : BaseFragment<SignUpFragment.Navigable, Unit>(), ILogin {
    // setupForms attaches the text listeners that call validateInputs, and setupButtons then puts
    // the sign-up button in its disabled starting state. Each call to setupUI also logs one
    // SignUpEvent.
    override fun setupUI() {
        setupForms()
        setupButtons()
        Analytics.log(SignUpEvent)
    }

    private fun setupForms() {
        vEmail.setLeftImage(R.drawable.ic_email)
        vEmail.etInput.setHint(R.string.login_email_address.stringFromResId())
        vEmail.etInput.setInputEmail()

        vName.setLeftImage(R.drawable.ic_user)
        vName.etInput.setHint(R.string.name.stringFromResId())
        // The name field keeps its base text type and adds the capitalize-words flag, so keyboards
        // that honour it start each word in upper case.
        vName.etInput.inputType = vName.etInput.inputTypeText or InputType.TYPE_TEXT_FLAG_CAP_WORDS

        vPassword.etInput.setHint(R.string.password.stringFromResId())

        vEmail.setOnTextChanged { validateInputs() }
        vName.setOnTextChanged { validateInputs() }
        // The strength meter gets the new password before the form is validated again, so both
        // reflect the same text.
        vPassword.setOnTextChanged {
            vPasswordStrength.setPassword(it)
            validateInputs()
        }

        vReferral.setLeftImage(R.drawable.ic_referal_code)
        vReferral.etInput.setHint(R.string.signup_referral_hint.stringFromResId())

        vReferralHint.setLeftImage(R.drawable.ic_referal_code)
        vReferralHint.etInput.setHint(R.string.signup_referral_text.stringFromResId())

        // The hint field only acts as a button that reveals the real referral input
        vReferralHint.etInput.isFocusable = false
        // A tap hides the hint row and shows the real referral field in its place, then moves the
        // keyboard there.
        vReferralHint.etInput.setOnClickListener {
            vReferralHint.visibleOrInvisible(false, true)
            vReferral.visibleOrInvisible(true, true)
            vReferral.etInput.showKeyboard()
        }

        // The background is cleared at setup and again after every focus change of the hint field.
        vReferralHint.findViewById<LinearLayout>(R.id.vInputRoot).setBackgroundResource(0)
        vReferralHint.etInput.afterFocusChanged {
            vReferralHint.findViewById<LinearLayout>(R.id.vInputRoot).setBackgroundResource(0)
        }
    }

    private fun setupButtons() {
        // The button starts disabled, and only validateInputs turns it back on.
        btnSignUp.isEnabled = false
        btnSignUp.setOnClickListener { register() }
        btnLogin.setOnClickListener { login() }
        btnFbLogin.setOnClickListener {
            facebookLogin(this,
                    { navigable.signUpFragmentDidLogin(this@SignUpFragment) },
                    { navigable.signUpFragmentDidRegister(this, it) })
        }
    }

    // Runs after every edit. For example, a name of "Al" (2 characters) fails and "Ali" passes,
    // and a password needs at least 6 characters, so "12345" keeps the button off.
    private fun validateInputs() {
        val isEmailValid = !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches()
        val isNameValid = name.length > 2
        val isPasswordValid = password.length > 5

        btnSignUp.setEnabledAnimated(isEmailValid && isNameValid && isPasswordValid)
    }

    private fun register() {
        checkEmail {
            registerConfirmed()
        }
    }

    private fun login() {
        navigable.signUpFragmentLogin(this)
    }

    // finishAsync runs before either branch. onAvailable fires only when the reply is exactly
    // true, so both false and null show the toast.
    private fun checkEmail(onAvailable: () -> Unit) {
        startAsync {
            userService.isEmailAvailable(email, safeResponse {
                finishAsync()
                if(it == true) {
                    onAvailable()
                } else {
                    toast(R.string.registration_email_not_available.stringFromResId())
                }
            })
        }
    }

    // The referral code is read from vReferral even when that field was never revealed, so it
    // holds whatever text the field currently has.
    private fun registerConfirmed() {
        val info = RegistrationInfo().apply {
            email = this@SignUpFragment.email
            name = this@SignUpFragment.name
            password = this@SignUpFragment.password
            emailPromotions = chbPromotions.isChecked
            referralCode = this@SignUpFragment.referralCode
        }
        register(info) {
            navigable.signUpFragmentDidRegister(this, it)
        }
    }

    // Each access reads the view's current text, so values are never stale but depend on the views
    // existing.
    val email
        get() = vEmail.etInput.fullText

    val name
        get() = vName.etInput.fullText

    val password
        get() = vPassword.etInput.fullText

    val referralCode
        get() = vReferral.etInput.fullText

    interface Navigable : INavigable {
        fun signUpFragmentLogin(signUpFragment: SignUpFragment)
        fun signUpFragmentDidRegister(signUpFragment: SignUpFragment, user: UserAbs)
        fun signUpFragmentDidLogin(signUpFragment: SignUpFragment)
    }

    // Lets this screen open without a signed-in user.
    override val nonSignedUserAccessAllowed: Boolean
        get() = true

    override val layoutResourceId = R.layout.fragment_singup

    // Built on first access, with no left element and a close image as the right button.
    override val actionBarParams: ActionBarParams by lazy {
        ActionBarParams(null, rightButton = ActionBarParams.Image.createClose())
    }

    val userService = Service.get(IUserService::class.java)
}
