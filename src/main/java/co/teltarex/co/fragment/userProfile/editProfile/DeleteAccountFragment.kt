/*
 * Shows a screen with one destructive button that deletes the user's account after a confirmation
 * dialog. Cancel does nothing. Delete starts async work and calls the user service's deleteAccount
 * with a callback wrapped in safeResponse. That callback logs out through the user manager and
 * then tells the navigable host that deletion finished. The host supplies the navigation through
 * the fragment's Navigable type.
 */
package co.teltarex.co.fragment.userProfile.editProfile

import android.widget.Button
import co.teltarex.co.R
import co.teltarex.co.extension.stringFromResId
import co.teltarex.co.extension.style
import co.teltarex.co.fragment.base.BaseFragment
import co.teltarex.co.fragment.base.INavigable
import co.teltarex.co.manager.Manager
import co.teltarex.co.manager.interfaces.IUserManager
import co.teltarex.co.model.NamedFun
import co.teltarex.co.net.Service
import co.teltarex.co.net.abstract_.IUserService
import co.teltarex.co.view.ActionBarParams
import co.teltarex.co.view.Widget
import co.teltarex.co.view.dialogs.Dialogs
import com.google.android.material.card.MaterialCardView

class DeleteAccountFragment : BaseFragment<DeleteAccountFragment.Navigable, Unit>() {
    interface Navigable : INavigable {
        fun deleteAccountFragmentDidDelete(deleteAccountFragment: DeleteAccountFragment)
        fun userSettingsFragmentOnDeleteAccount(userSettingsFragment: UserSettingsFragment)
    }

    override val layoutResourceId = R.layout.fragment_delete_account
    override val actionBarParams = ActionBarParams(
        centerText = ActionBarParams.Text(stringFromResId(R.string.account_settings_delete_title)),
    )

    override fun setupUI() {
        super.setupUI()

        // The bottom card's elevation is set to zero, and its button is restyled as a negative
        // action labelled with the delete title.
        val bottomCard = requireView().findViewById<MaterialCardView>(R.id.bottomButton)
        bottomCard.cardElevation = 0f
        val button = requireView().findViewById<Button>(R.id.button)
        button.text = stringFromResId(R.string.account_settings_delete_title)
        button.style(Widget.Paperclip.Button::negative)
        button.setOnClickListener {
            // The dialog is flagged destructive, and the cancel action's empty lambda leaves the
            // dialog's dismissal as the only effect.
            Dialogs.show(
                context,
                stringFromResId(R.string.delete_account_alert_header),
                stringFromResId(R.string.delete_account_alert_description),
                NamedFun(stringFromResId(R.string.cancel)) {},
                NamedFun(stringFromResId(R.string.delete)) {
                    startAsync {
                        // Inside the callback, logout runs before the host is notified, so the
                        // host navigates with the user already logged out.
                        Service.get<IUserService>().deleteAccount(safeResponse {
                            Manager.get<IUserManager>().logout()
                            navigable.deleteAccountFragmentDidDelete(this@DeleteAccountFragment);
                        })
                    }
                },
                isDestructive = true,
            )
        }
    }
}
