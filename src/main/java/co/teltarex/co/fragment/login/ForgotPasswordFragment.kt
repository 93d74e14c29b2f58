/*
 * Collects an email address, checks it with the platform email pattern, and asks the user service
 * to send a password reset. The confirm button passes the typed text to confirmEmail, which wraps
 * the request in startAsync and finishAsync. On the reply it either shows a dialog whose button
 * hands control back to the host through Navigable, or shows a toast saying the address is
 * unknown.
 */
package co.teltarex.co.fragment.login

import android.text.InputType
import co.teltarex.co.R
import co.teltarex.co.extension.stringFromResId
import co.teltarex.co.fragment.TextInputFragment
import co.teltarex.co.fragment.base.INavigable
import co.teltarex.co.model.NamedFun
import co.teltarex.co.net.Service
import co.teltarex.co.net.abstract_.IUserService
import co.teltarex.co.view.ActionBarParams
import co.teltarex.co.view.dialogs.Dialogs

class ForgotPasswordFragment  : TextInputFragment<ForgotPasswordFragment.Navigable, Unit>() {

    override val actionBarParams = ActionBarParams(stringFromResId(R.string.registration_forgot_pwd_title))

    override val nonSignedUserAccessAllowed = true

    private val userService = Service.get(IUserService::class.java)

    override fun setupUI() {
        super.setupUI()

        setInput(
            "",
            stringFromResId(R.string.email),
            InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS,
            { x -> x.isNotEmpty() && android.util.Patterns.EMAIL_ADDRESS.matcher(x).matches() }
        )
        setDescription(stringFromResId(R.string.registration_forgot_pwd_description))
        setConfirm(stringFromResId(R.string.btn_send_request)) { confirmEmail(it) }
    }

    private fun confirmEmail(email: String) {
        startAsync {
            userService.forgotPassword(email, safeResponse {
                // finishAsync runs before the result is checked, so the async state ends on both
                // the success path and the failure path.
                finishAsync()

                // A true reply gets a dialog that names the email. A false reply only gets a
                // toast, and the user stays on this screen.
                if(it) {
                    Dialogs.show(context, stringFromResId(R.string.registration_forgot_pwd_title), stringFromResId(R.string.forgot_password_email_sent, email), NamedFun(stringFromResId(R.string.forgot_password_return_to_login)) {
                        navigable.forgotPasswordFragmentDidFinish(this)
                    })
                } else {
                    toast(stringFromResId(R.string.forgot_password_email_not_exists))
                }
            })
        }
    }

    /**
     * The host implements this so it can decide where to go once the user has read the
     * confirmation dialog.
     */
    interface Navigable : INavigable {
        fun forgotPasswordFragmentDidFinish(forgotPasswordFragment: ForgotPasswordFragment)
    }
}
