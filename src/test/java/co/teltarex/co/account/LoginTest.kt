/*
 * Robolectric tests, driven through the UI against the stub backend, cover email login, a wrong
 * password, a forgotten password, logout, account deletion and the login button's enabled state.
 * Emails come from fresh, and the shared helpers freshSignedIn, register, profileTab, type, edit
 * and dialogButton drive the screens. The assertions check both the app's state through
 * userManager and the stub store's users and tokens.
 */
package co.teltarex.co.account

import co.teltarex.co.*
import org.junit.Assert.*
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class LoginTest {
    companion object { @BeforeClass @JvmStatic fun backend() { Backend.server } }

    @Test
    fun logInWithEmail() {
        // Gets back the signed-in email and the activity on which the profile tab was opened.
        val (email, main) = freshSignedIn("login", R.string.navigation_tab_5)
        // The logged-in id must belong to the single stored user with that email.
        assertEquals(Backend.store.users.values.single { it.email == email }.id, userManager.userId)
        assertNotNull(main.window.decorView.withText(main.getString(R.string.profile_log_out)))
    }

    @Test
    fun wrongPasswordShowsServerError() {
        val email = fresh("wrong")
        register(email)
        val main = profileTab()
        main.click(main.getString(R.string.profile_log_in))
        val login = main.followStartedActivity()
        login.type(R.id.vEmail, email)
        login.type(R.id.vPassword, "nope123")
        login.click(login.getString(R.string.login))
        idleFor(1000)
        // The server's refusal shows as a toast with the wrong-password text.
        assertEquals(login.getString(R.string.error_wrong_password), ShadowToast.getTextOfLatestToast())
        // Both must be false: the user is not logged in and the login screen stays open.
        assertFalse(userManager.isLoggedIn() || login.isFinishing)
    }

    @Test
    fun forgotPassword() {
        val email = fresh("forgot")
        register(email)
        val main = profileTab()
        main.click(main.getString(R.string.profile_log_in))
        val login = main.followStartedActivity()
        login.click(login.getString(R.string.login_forgotten_password))
        login.type(R.id.vInput, fresh("nobody"))
        login.click(login.getString(R.string.btn_send_request))
        // An unknown email gets a toast. The registered email then gets a dialog naming it.
        assertEquals(login.getString(R.string.forgot_password_email_not_exists), ShadowToast.getTextOfLatestToast())
        login.type(R.id.vInput, email)
        login.click(login.getString(R.string.btn_send_request))
        val dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog().window!!.decorView
        assertNotNull(dialog.withText(login.getString(R.string.forgot_password_email_sent, email)))
        // Closing the dialog returns to a screen that still shows the forgotten-password link.
        dialogButton(R.id.btnRight)
        assertNotNull(login.window.decorView.withText(login.getString(R.string.login_forgotten_password)))
    }

    @Test
    fun logOut() {
        val (email, main) = freshSignedIn("logout", R.string.navigation_tab_5)
        main.click(main.getString(R.string.profile_log_out))
        // Confirms the logout dialog. The store must then hold no token for that user.
        dialogButton(R.id.btnRight)
        assertFalse(userManager.isLoggedIn())
        assertTrue(Backend.store.tokens.values.none { it.userId == Backend.store.users.values.single { u -> u.email == email }.id })
        // Logout starts a new activity; after it opens, the profile tab offers to log in again.
        val again = main.followStartedActivity()
        again.click(again.getString(R.string.navigation_tab_5))
        assertNotNull(again.window.decorView.withText(again.getString(R.string.profile_log_in)))
    }

    @Test
    fun passwordRetypedAtOnceKeepsLogInEnabled() {
        val main = profileTab()
        main.click(main.getString(R.string.profile_log_in))
        val login = main.followStartedActivity()
        login.type(R.id.vEmail, fresh("retype"))
        login.type(R.id.vPassword, "secret12")
        // Clears and retypes the password at once, then runs the main looper 1 s ahead so any
        // delayed checks run before the button is read.
        login.edit(R.id.vPassword).run { setText(""); setText("secret12") }
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
        assertTrue(login.findViewById<android.widget.Button>(R.id.vLoginButton).isEnabled)
    }
}

@RunWith(RobolectricTestRunner::class)
class DeleteAccountTest {
    companion object { @BeforeClass @JvmStatic fun backend() { Backend.server } }

    @Test
    fun deleteMyAccount() {
        // Signs in, then goes through the profile tab into settings.
        val (email, main) = freshSignedIn("delete", R.string.navigation_tab_5, R.string.profile_settings)
        main.click(main.getString(R.string.account_settings_delete_account))
        main.click(main.getString(R.string.account_settings_delete_title))
        dialogButton(R.id.btnRight)
        // The store keeps the user and sets its deleted flag.
        assertTrue(Backend.store.users.values.single { it.email == email }.deleted)
        assertFalse(userManager.isLoggedIn())
        // As with logout, a new activity is started, and its profile tab shows log in.
        val again = main.followStartedActivity()
        again.click(again.getString(R.string.navigation_tab_5))
        assertNotNull(again.window.decorView.withText(again.getString(R.string.profile_log_in)))
    }
}
