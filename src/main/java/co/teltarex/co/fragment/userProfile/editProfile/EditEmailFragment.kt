/*
 * Lets the user edit an email address in the shared text input screen, starting from the address
 * given in Param. Input is accepted only when it is non-empty and matches the platform email
 * pattern, and confirming calls save. When the address is unchanged, save skips the network.
 * Otherwise it calls changeEmail with the old and new addresses. Both paths end with a saved toast
 * and report the email to the navigable host.
 */
package co.teltarex.co.fragment.userProfile.editProfile

import android.os.Parcelable
import android.text.InputType
import android.util.Patterns
import co.teltarex.co.R
import co.teltarex.co.extension.stringFromResId
import co.teltarex.co.fragment.TextInputFragment
import co.teltarex.co.fragment.base.INavigable
import co.teltarex.co.net.Service
import co.teltarex.co.net.abstract_.IUserService
import co.teltarex.co.view.ActionBarParams
import kotlinx.android.parcel.Parcelize

class EditEmailFragment : TextInputFragment<EditEmailFragment.Navigable, EditEmailFragment.Param>() {
    @Parcelize
    data class Param(
        val email: String,
    ) : Parcelable

    interface Navigable : INavigable {
        fun editEmailFragmentDidFinish(editEmailFragment: EditEmailFragment, email: String)
    }

    val userService: IUserService = Service.get<IUserService>()

    override val actionBarParams = ActionBarParams(
        centerText = ActionBarParams.Text(stringFromResId(R.string.account_settings_email)),
    )

    override fun setupUI() {
        super.setupUI()
        setInput(
            this.param!!.email,
            stringFromResId(R.string.enter_email_address),
            InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS,
            (fun(text: String) =
                text.isNotEmpty() && Patterns.EMAIL_ADDRESS.matcher(text)
                    .matches()),
        )
        setConfirm(
            stringFromResId(R.string.save),
            onConfirm = (fun(text: String) =
                (save(text))),
        )
    }

    private fun save(email: String) {
        // param must be set before this screen is used, or the !! throws.
        val param = param!!
        if (param.email == email) {
            toast(stringFromResId(R.string.saved))
            navigable.editEmailFragmentDidFinish(this, email)
            return
        }
        startAsync {
            userService.changeEmail(this.param!!.email, email, safeResponse {
                // finishAsync runs first in the callback, before the toast and navigation.
                finishAsync()
                toast(stringFromResId(R.string.saved))
                navigable.editEmailFragmentDidFinish(this, email)
            })
        }
    }
}
