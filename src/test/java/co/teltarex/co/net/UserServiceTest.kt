/*
 * Registers, logs in and reads data back through the user service against the in-process backend,
 * then checks the two error answers the service gives. The helper await turns each callback-style
 * call into one returned value. The test hands the login returned by the service to the user
 * manager before it asks for the configuration and the user info. Registration is checked both
 * through the service's answer and directly in the backend's store.
 */
package co.teltarex.co.net

import co.teltarex.co.Backend
import co.teltarex.co.idleUntil
import co.teltarex.co.manager.Manager
import co.teltarex.co.manager.interfaces.IUserManager
import co.teltarex.co.model.Configuration
import co.teltarex.co.model.RegistrationInfo
import co.teltarex.co.model.Response
import co.teltarex.co.model.User
import co.teltarex.co.model.UserLogin
import co.teltarex.co.net.abstract_.IUserService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** App's own Retrofit set-up (App.onCreate) and UserService against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class UserServiceTest {
    companion object {
        /**
         * Reading Backend.server once for the class makes sure the backend is set up before any
         * test runs.
         */
        @BeforeClass @JvmStatic fun backend() { Backend.server }
    }

    /**
     * Builds a Response whose two callbacks both store into result, then idles until result is
     * set, failing with "no answer" otherwise. A null success is stored as Unit so that it still
     * ends the wait. The return type is Any? because the caller may get either a value or an
     * ApiError.
     */
    private fun <T> await(call: (Response<T>) -> Unit): Any? {
        var result: Any? = null
        call(Response({ result = it ?: Unit }, { result = it }))
        assertTrue("no answer", idleUntil { result != null })
        return result
    }

    @Test
    fun registersLogsInAndReadsItsDataBack() {
        val users = Service.get(IUserService::class.java)
        val info = RegistrationInfo(email = "ada@uni.ac.uk", name = "Ada Lovelace", userName = "ada", password = "Engine#1843")

        // The service answers true for a new registration, and the store then holds a user with
        // that email.
        assertEquals(true, await<Boolean> { users.register(info, it) })
        assertTrue(Backend.store.users.values.any { it.email == "ada@uni.ac.uk" })
        val login = await<UserLogin> { users.login(info.email, info.password, it) } as UserLogin
        // The user manager gets the login before the calls that follow.
        Manager.get(IUserManager::class.java).login(login)

        val configuration = await<Configuration> { users.getConfiguration(it) } as Configuration
        assertFalse(configuration.api.isDeprecated)
        val user = await<User> { users.getUserInfo(login.userId, it) } as User
        assertEquals("Ada Lovelace", user.name)

        // Registering the same email again under a new user name gives WrongEmail, and a wrong
        // password gives WrongPassword.
        assertEquals(ApiError.WrongEmail, await<Boolean> { users.register(info.copy(userName = "ada2"), it) })
        assertEquals(ApiError.WrongPassword, await<UserLogin> { users.login(info.email, "wrong", it) })
    }
}
