/*
 * Tests Facebook login without the network. Graph installs a JVM-wide https handler, so graph.*
 * requests read the JSON in Graph.me. facebookAnswers plays the SDK's login activity, building a
 * token result through the SDK's own LoginClient.Result factory. The test logs in from the profile
 * tab and waits until userManager reports a login. It then checks that the store holds exactly one
 * user with that Facebook id, with the expected email and name, and that the welcome header shows
 * that name.
 */
package co.teltarex.co.account

import android.app.Activity
import android.content.Intent
import android.os.Parcelable
import co.teltarex.co.*
import com.facebook.AccessToken
import com.facebook.FacebookActivity
import com.facebook.FacebookSdk
import org.junit.Assert.*
import org.junit.Before
import org.junit.BeforeClass
import org.robolectric.Robolectric
import com.facebook.internal.FacebookInitProvider
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLStreamHandler

/** Stands in for Facebook's Graph API: every graph request answers with [me]; other https fails (offline). */
object Graph {
    /**
     * Volatile because the test thread writes it while SDK requests read it on other threads.
     */
    @Volatile var me = "{}"
    init {
        // Java allows this factory to be set only once per JVM, and the object's init runs once.
        // Returning null for any other protocol leaves the default handlers, such as plain http to
        // the stub server, in place.
        URL.setURLStreamHandlerFactory { p -> if (p != "https") null else object : URLStreamHandler() {
            // Hosts other than graph.* fail as if offline. Graph hosts get a connection that
            // answers 200 with the current value of me.
            override fun openConnection(u: URL) = if (!u.host.startsWith("graph.")) throw IOException("offline") else object : HttpURLConnection(u) {
                override fun connect() {}
                override fun disconnect() {}
                override fun usingProxy() = false
                override fun getResponseCode() = 200
                override fun getInputStream() = me.byteInputStream()
            }
        } }
    }
}

@RunWith(RobolectricTestRunner::class)
class FacebookTest {
    companion object { @BeforeClass @JvmStatic fun backend() { Backend.server; Graph } }

    // The SDK starts from its manifest provider, which Android creates at process start and Robolectric does not.
    @Before fun provider() { Robolectric.setupContentProvider(FacebookInitProvider::class.java, "co.teltarex.co.FacebookInitProvider") }

    /** The SDK's login activity answers with a token for [fbId], as Facebook would. */
    private fun Activity.facebookAnswers(fbId: String) {
        // Takes the activity the app started for a result and checks that it is the SDK's login
        // activity.
        val started = shadowOf(this).nextStartedActivityForResult
        assertEquals(FacebookActivity::class.java.name, started.intent.component!!.className)
        val request = started.intent.getBundleExtra("com.facebook.LoginFragment:Request")!!.getParcelable<Parcelable>("request")!!
        // The token's value is "tok" plus fbId, for this app's id and the user fbId, with two
        // permissions; the remaining fields are null.
        val token = AccessToken("tok$fbId", FacebookSdk.getApplicationId(), fbId, listOf("public_profile", "email"), null, null, null, null, null, null)
        // The factory is called by reflection with access forced on, so the result has exactly the
        // shape the SDK's login flow reads back.
        val result = Class.forName("com.facebook.login.LoginClient\$Result").getDeclaredMethod("createTokenResult", request.javaClass, AccessToken::class.java)
            .apply { isAccessible = true }.invoke(null, request, token) as Parcelable
        // Delivers the result as RESULT_OK to the pending request, as the real login activity
        // would.
        shadowOf(this).receiveResult(started.intent, Activity.RESULT_OK, Intent().putExtra("com.facebook.LoginFragment:Result", result))
    }

    @Test
    fun logInWithFacebook() {
        // nanoTime makes the Facebook id differ between runs against the same store.
        val fbId = "fb" + System.nanoTime()
        val email = fresh("fb")
        Graph.me = """{"id":"$fbId","name":"Fay Book","email":"$email"}"""
        val login = profileTab().run { click(getString(R.string.profile_log_in)); followStartedActivity() }
        login.click(login.getString(R.string.login_with_facebook))
        login.facebookAnswers(fbId)
        // Waits for the login itself, then idles so calls after the login finish before the
        // checks.
        idleUntil { userManager.isLoggedIn() }
        idleFor()
        val u = Backend.store.users.values.single { it.fbId == fbId }
        assertEquals(email to "Fay Book", u.email to u.name)
        assertEquals(u.id, userManager.userId)
        assertNotNull(login.window.decorView.withText(login.getString(R.string.signed_up_welcome_header, "Fay Book")))
    }
}
