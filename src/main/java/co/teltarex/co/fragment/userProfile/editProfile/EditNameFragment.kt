/*
 * Edits the user's display name by using TextInputFragment's input field and confirm button. When
 * the user confirms, the new name is compared with the one passed in. An unchanged name finishes
 * right away, and any other name is sent through editMiscInfo before the navigable is told.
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

class EditNameFragment : TextInputFragment<EditNameFragment.Navigable, EditNameFragment.Param>() {
    override val actionBarParams: ActionBarParams = ActionBarParams(
        centerText = ActionBarParams.Text(R.string.account_settings_name.stringFromResId())
    )

    private val userService: IUserService = Service.get(IUserService::class.java)

    interface Navigable : INavigable {
        fun editNameFragmentDidFinish(editNameFragment: EditNameFragment, name: String)
    }

    @Parcelize
    data class Param(val name: String) : Parcelable

    override fun setupUI() {
        super.setupUI()
        param!!.apply {
            // The field is prefilled with the current name, and the validator accepts only text
            // longer than one character, so "Al" passes while "A" or empty is rejected.
            setInput(name, R.string.enter_name.stringFromResId()) { it.length > 1 }
            setConfirm(R.string.save.stringFromResId()) {
                save(it)
            }
        }
    }

    private fun save(name: String) {
        param?.let {
            // An unchanged name skips the request but still shows the saved toast and finishes,
            // the same outcome the caller gets on success.
            if (name == it.name) {
                toast(R.string.saved.stringFromResId())
                navigable.editNameFragmentDidFinish(this, name)
                return
            }
        }

        // finishAsync runs inside the response before the toast and navigation, closing the async
        // state opened by startAsync.
        startAsync {
            userService.editMiscInfo(name = name, response = safeResponse {
                finishAsync()
                toast(R.string.saved.stringFromResId())
                navigable.editNameFragmentDidFinish(this, name)
            })
        }
    }
}
