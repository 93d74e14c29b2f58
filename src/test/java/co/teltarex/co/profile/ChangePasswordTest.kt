/*
 * Checks the password and email settings screens, each in its own Robolectric class. freshSignedIn
 * gives a new signed-in user already on the settings screen. Each test drives the form with type
 * and click and reads the outcome from the latest toast and from Backend.store.
 */
package co.teltarex.co.profile

import co.teltarex.co.*
import co.teltarex.co.account.*
import org.junit.Assert.*
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ChangePasswordTest {
    companion object { @BeforeClass @JvmStatic fun backend() { Backend.server } }

    @Test
    fun changeMyPassword() {
        // email is kept to find this user in the store afterwards.
        val (email, main) = freshSignedIn("pwd", R.string.navigation_tab_5, R.string.profile_settings)
        main.click(main.getString(R.string.account_settings_change_password))
        // Retypes all three fields, saves, and returns the latest toast, so each assertion checks
        // one case's message.
        val save = { old: String, new: String, confirm: String ->
            main.type(R.id.vCurrentPassword, old); main.type(R.id.vNewPassword, new); main.type(R.id.vConfirmPassword, confirm)
            main.click(main.getString(R.string.save)); ShadowToast.getTextOfLatestToast()
        }
        // The confirmation differs by one character, so the mismatch is reported.
        assertEquals(main.getString(R.string.passwords_not_match), save("secret12", "newpass99", "newpass98"))
        // New and confirmation match, so only the wrong current password is reported.
        assertEquals(main.getString(R.string.error_wrong_password), save("wrong1", "newpass99", "newpass99"))
        assertEquals(main.getString(R.string.saved), save("secret12", "newpass99", "newpass99"))
        // The store holds the new password as typed.
        assertEquals("newpass99", Backend.store.users.values.single { it.email == email }.password)
    }
}

@RunWith(RobolectricTestRunner::class)
class ChangeEmailTest {
    companion object { @BeforeClass @JvmStatic fun backend() { Backend.server } }

    @Test
    fun changeMyEmail() {
        val (_, main) = freshSignedIn("mail", R.string.navigation_tab_5, R.string.profile_settings)
        main.click(main.getString(R.string.account_settings_email))
        // taken is registered as another user, so saving it must be refused.
        val taken = fresh("taken").also { register(it) }
        main.type(R.id.vInput, taken)
        main.click(main.getString(R.string.save))
        assertEquals(main.getString(R.string.error_wrong_email), ShadowToast.getTextOfLatestToast())
        val newEmail = fresh("new")
        main.type(R.id.vInput, newEmail)
        main.click(main.getString(R.string.save))
        assertEquals(main.getString(R.string.saved), ShadowToast.getTextOfLatestToast())
        // Looked up by userManager.userId, the signed-in user's id.
        assertEquals(newEmail, Backend.store.users[userManager.userId]!!.email)
    }
}
