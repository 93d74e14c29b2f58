/*
 * Reuses the notification settings screen for email settings. It supplies its own title, the range
 * 3..4, and a filter that is true for every index below 3.
 */
package co.teltarex.co.fragment.userProfile.editProfile

import co.teltarex.co.R
import co.teltarex.co.extension.stringFromResId
import co.teltarex.co.view.ActionBarParams
import kotlin.ranges.IntRange

class EmailSettingsFragment : NotificationSettingsFragment() {

    override val actionBarParams: ActionBarParams = ActionBarParams(
            centerText = ActionBarParams.Text(stringFromResId(R.string.account_settings_email_title))
    )

    override val notificationsRange: IntRange = 3..4

    override fun filterSetting(i: Int) = i < 3
}
