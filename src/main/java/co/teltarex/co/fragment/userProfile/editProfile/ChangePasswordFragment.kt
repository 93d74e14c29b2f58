/*
 * Changes the signed-in user's password from three inputs: current, new and confirmation. setupUI
 * gives each input a listener that re-runs validateInputs, which turns the save button on or off.
 * A click then runs save, which checks that new and confirmation match before calling
 * userService.changePassword inside startAsync. On success the async state ends, a toast shows and
 * the host is told to finish; failures go to handleError.
 */
package co.teltarex.co.fragment.userProfile.editProfile

import co.teltarex.co.R
import co.teltarex.co.extension.setEnabledAnimated
import co.teltarex.co.extension.stringFromResId
import co.teltarex.co.fragment.base.BaseFragment
import co.teltarex.co.fragment.base.INavigable
import co.teltarex.co.model.Response
import co.teltarex.co.net.Service
import co.teltarex.co.net.abstract_.IUserService
import co.teltarex.co.view.ActionBarParams
import kotlinx.android.synthetic.main.fragment_change_password.view.*

class ChangePasswordFragment : BaseFragment<ChangePasswordFragment.Navigable, Unit>(){

    interface Navigable : INavigable {
        fun changePasswordFragmentDidFinish(changePasswordFragment: ChangePasswordFragment)
    }

    override val actionBarParams: ActionBarParams = ActionBarParams(
        centerText = ActionBarParams.Text(text = stringFromResId(R.string.account_settings_change_password))
    )

    override val layoutResourceId: Int = R.layout.fragment_change_password

    private val userService: IUserService = Service.get(IUserService::class.java)

    override fun setupUI() {
        super.setupUI()
        view!!.vCurrentPassword.etInput.hint = stringFromResId(R.string.change_email_hint_current)
        view!!.vCurrentPassword.hasIcon = false
        view!!.vNewPassword.etInput.hint = stringFromResId(R.string.change_email_hint_new)
        view!!.vNewPassword.hasIcon = false
        view!!.vConfirmPassword.etInput.hint = stringFromResId(R.string.change_email_hint_confirm)
        view!!.vConfirmPassword.hasIcon = false
        // The new-password listener also feeds the text to the strength meter, so it updates with
        // every keystroke.
        view!!.vNewPassword.setOnTextChanged {
            validateInputs()
            view!!.vPasswordStrength.setPassword(it)
        }
        view!!.vCurrentPassword.setOnTextChanged {
            validateInputs()
        }
        view!!.vConfirmPassword.setOnTextChanged {
            validateInputs()
        }
        view!!.btnNext.setText(stringFromResId(R.string.save))
        view!!.btnNext.setOnClickListener {
            save()
        }
    }

    private fun validateInputs() {
        val currentPassword = view!!.vCurrentPassword.etInput.text.toString()
        val newPassword = view!!.vNewPassword.etInput.text.toString()
        val confirmPassword = view!!.vConfirmPassword.etInput.text.toString()

        // Kotlin's Boolean `and` evaluates all three terms. Lengths must exceed 5, so "abcde"
        // keeps the button off and "abcdef" in both new fields turns it on. Whether new and
        // confirmation match is not checked here; save checks it.
        view!!.btnNext.setEnabledAnimated(currentPassword.isNotEmpty() and (newPassword.length > 5) and (confirmPassword.length > 5))
    }

    // A mismatch shows a toast as a side effect and returns false, which stops save before any
    // network call.
    private fun pwdEquals(): Boolean {
        return if (view!!.vNewPassword.etInput.text.toString() == view!!.vConfirmPassword.etInput.text.toString()) {
            true
        } else {
            toast(stringFromResId(R.string.passwords_not_match))
            false
        }
    }

    private fun save() {
        if (pwdEquals()) {
            // The field texts are read inside the async block, so the values sent are those
            // present when the block runs.
            startAsync {
                userService.changePassword(
                    oldPassword = view!!.vCurrentPassword.etInput.text.toString(),
                    newPassword = view!!.vNewPassword.etInput.text.toString(),
                    response = Response(
                        {
                            // Async state ends before the toast and navigation, and
                            // changePasswordFragmentDidFinish lets the host decide where to go
                            // next.
                            finishAsync()
                            toast(stringFromResId(R.string.saved))
                            navigable.changePasswordFragmentDidFinish(this)
                        },
                        { handleError(it) }
                    )
                )
            }
        }
    }
}
