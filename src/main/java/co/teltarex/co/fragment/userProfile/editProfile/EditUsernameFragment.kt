/*
 * Lets the user change their username on the inherited text-input screen, shown with an "@" prefix
 * and a save button. setupUI fills the input from Param and passes the confirmed text to save.
 * save skips the network when the name is unchanged. Otherwise it checks availability first and
 * sends the name through editMiscInfo only if it is free. It then tells the Navigable or shows a
 * not-available toast.
 */
package co.teltarex.co.fragment.userProfile.editProfile

import android.os.Parcelable
import co.teltarex.co.R
import co.teltarex.co.extension.stringFromResId
import co.teltarex.co.fragment.TextInputFragment
import co.teltarex.co.fragment.base.INavigable
import co.teltarex.co.net.Service
import co.teltarex.co.net.abstract_.IUserService
import co.teltarex.co.view.ActionBarParams
import kotlinx.android.parcel.Parcelize

class EditUsernameFragment : TextInputFragment<EditUsernameFragment.Navigable, EditUsernameFragment.Param>() {

    /**
     * The host implements this and receives the final username, whether or not a request was made.
     */
    interface Navigable : INavigable {
        fun editUsernameFragmentDidFinish(editUsernameFragment: EditUsernameFragment, username: String)
    }

    @Parcelize
    data class Param(val username: String) : Parcelable

    override val actionBarParams = ActionBarParams(
        centerText = ActionBarParams.Text(R.string.username.stringFromResId())
    )

    private val userService : IUserService = Service.get(IUserService::class.java)

    override fun setupUI() {
        super.setupUI()

        setPrefix("@")

        // param must be set before setupUI runs, because the non-null assertion throws otherwise.
        param!!.run {
            setInput(username, R.string.enter_username.stringFromResId()) {
                // Validation rule: "ab" is accepted, while "a" and the empty string are rejected.
                it.length > 1
            }
        }
        setDescription(R.string.description_username.stringFromResId())
        setConfirm(R.string.save.stringFromResId()) {
            save(it)
        }
    }

    private fun save(username: String) {
        // If the original name is resubmitted, no request is sent and success is reported at once.
        if (username == param?.username) {
            toast(R.string.saved.stringFromResId())
            navigable.editUsernameFragmentDidFinish(this, username)
            return
        }

        startAsync {
            userService.isUsernameAvailable(username, safeResponse { available ->
                if (available) {
                    userService.editMiscInfo(
                        null,
                        username,
                        null,
                        null,
                        null,
                        null,
                        null,
                        null,
                        null,
                        null,
                        safeResponse {
                            finishAsync()
                            toast(R.string.saved.stringFromResId())
                            navigable.editUsernameFragmentDidFinish(this, username)
                        }
                    )
                } else {
                    // finishAsync is called on both branches, so the async state begun above ends
                    // whether or not the name was free.
                    finishAsync()
                    toast(R.string.username_not_available.stringFromResId())
                }
            })
        }
    }
}
