/*
 * Drives the app under Robolectric through signing up, signing in and the onboarding wizard, then
 * checks both the screens and the records in Backend.store. The top-level helpers chain together:
 * profileTab reaches the Profile tab, and signIn or the sign-up path then follows each activity
 * that a click starts. Typing goes into an InputView's inner EditText, and idleUntil or idleFor
 * waits for async work. Each email gets a nanoTime suffix so that repeated runs never reuse an
 * address. The backend must be created before any test runs, and pickPhoto sets up the photo
 * library before it opens the gallery.
 */
package co.teltarex.co.account

import android.app.Activity
import android.widget.EditText
import androidx.cardview.widget.CardView
import co.teltarex.co.*
import co.teltarex.co.alerts.group
import co.teltarex.co.alerts.http
import co.teltarex.co.manager.Manager
import co.teltarex.co.manager.interfaces.IUserManager
import co.teltarex.co.view.input.InputView
import org.junit.Assert.*
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import org.robolectric.Shadows.shadowOf
import android.os.Looper
import java.time.Duration

/** The main screen past the intro, on the Profile tab. */
fun profileTab(): Activity {
    // launchMain opens on the intro. Pressing start launches the main activity, which
    // followStartedActivity then builds from the intent the intro started.
    val intro = launchMain()
    intro.click(intro.getString(R.string.intro_start))
    return intro.followStartedActivity().also { main ->
        idleUntil { main.window.decorView.withText(main.getString(R.string.navigation_tab_5)) != null }
        main.click(main.getString(R.string.navigation_tab_5))
    }
}

/**
 * The id must belong to an InputView, otherwise the typed findViewById fails its cast.
 */
fun Activity.type(id: Int, text: String) = findViewById<InputView>(id).etInput.setText(text)
fun Activity.edit(id: Int): EditText = findViewById<InputView>(id).etInput
/**
 * A getter, so each use looks the manager up again through Manager.get.
 */
val userManager get() = Manager.get(IUserManager::class.java)
fun fresh(tag: String) = "$tag${System.nanoTime()}@uni.ac.uk"

/** A user made through the stand-in's own register endpoint. */
fun register(email: String, password: String = "secret12", name: String = "Test User") {
    // The body is sent as JSON to the register endpoint. http throws if the reply's code is not 1,
    // so a failed registration stops the test here.
    http("register", json = com.google.gson.Gson().toJson(mapOf("email" to email, "password" to password, "name" to name)))
}

/** Signs in through Profile → Login; returns the main screen the app restarts. */
fun signIn(email: String, password: String = "secret12"): Activity {
    val main = profileTab()
    // Login is reached from the Profile tab's log-in entry and opens as a separate activity.
    main.click(main.getString(R.string.profile_log_in))
    val login = main.followStartedActivity()
    login.type(R.id.vEmail, email)
    login.type(R.id.vPassword, password)
    login.click(login.getString(R.string.login))
    // Signing in is asynchronous, so this waits until the user manager reports a session before it
    // looks for the next activity.
    idleUntil { userManager.isLoggedIn() }
    // After a login the login activity starts the main screen and finishes itself. The returned
    // activity is that new main screen, and idleFor lets it settle.
    return login.followStartedActivity().also { assertTrue(login.isFinishing); idleFor() }
}

/** A fresh user ([tag]) registered and signed in, then [open] pressed in turn; returns the email and the main screen. */
fun freshSignedIn(tag: String, vararg open: Int): Pair<String, Activity> {
    // The user is registered first, so signIn has an account to log into.
    val email = fresh(tag).also { register(it) }
    // Each value in open is a string resource id. Its text is clicked on the new main screen, in
    // the order given.
    return email to signIn(email).apply { open.forEach { click(getString(it)) } }
}

/** The device's photo library as MediaStore lists it: one photo, id 1. */
class Photos : android.content.ContentProvider() {
    override fun onCreate() = true
    /**
     * Every query ignores its URI, projection and selection, and returns the same single row with
     * _id 1 and orientation 0.
     */
    override fun query(u: android.net.Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) =
        android.database.MatrixCursor(arrayOf("_id", "orientation")).apply { addRow(arrayOf(1, 0)) }
    override fun getType(u: android.net.Uri) = "image/png"
    /**
     * The library is read-only: inserts return null, and deletes and updates report 0 rows.
     */
    override fun insert(u: android.net.Uri, v: android.content.ContentValues?) = null
    override fun delete(u: android.net.Uri, s: String?, a: Array<String>?) = 0
    override fun update(u: android.net.Uri, v: android.content.ContentValues?, s: String?, a: Array<String>?) = 0
}

/** Picks the library's photo (a small PNG) in the app's gallery, opened by pressing [open], and confirms it. */
fun Activity.pickPhoto(open: String) {
    // Granted first, so the gallery can read the library without a permission prompt.
    shadowOf(application).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE)
    org.robolectric.Robolectric.setupContentProvider(Photos::class.java, "media")
    // Encodes an 8×8 image as PNG bytes in memory.
    val png = java.io.ByteArrayOutputStream().also { javax.imageio.ImageIO.write(java.awt.image.BufferedImage(8, 8, 1), "png", it) }.toByteArray()
    // The URI ends in id 1, matching the provider's only row. Each open gets a new stream over the
    // same bytes.
    shadowOf(contentResolver).registerInputStreamSupplier(android.net.Uri.parse("content://media/external/images/media/1")) { png.inputStream() }
    click(open)
    val grid = findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.recyclerView)
    // The gallery fills asynchronously, so its first cell exists only after the grid has children.
    idleUntil { grid.childCount > 0 }
    grid.getChildAt(0).performClick(); idleFor()
    click(getString(R.string.get_images_gallery_confirm))
}

/**
 * Clicks the view with this id in the most recent dialog, then waits for the app to settle.
 */
fun dialogButton(id: Int) { org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById<android.view.View>(id).performClick(); idleFor() }

@RunWith(RobolectricTestRunner::class)
class SignUpTest {
    /**
     * Reads Backend.server once before any test in the class, so the server exists before the
     * first request.
     */
    companion object { @BeforeClass @JvmStatic fun backend() { Backend.server } }

    @Test
    fun signUpWithEmail() {
        val main = profileTab()
        main.click(main.getString(R.string.profile_sign_up))
        val login = main.followStartedActivity()
        val email = fresh("sign")
        // The address is registered beforehand, so the app's first sign-up attempt with it hits
        // the taken-email path.
        register(email)
        val bars = login.findViewById<android.view.ViewGroup>(R.id.vPasswordStrength)
        // Reads the default background colour of each of the strength meter's five CardView bars.
        val colors = { (0 until 5).map { (bars.getChildAt(it) as CardView).cardBackgroundColor.defaultColor } }
        // The first bar's colour before any password is typed is the baseline for an unlit bar.
        val empty = colors()[0]
        login.type(R.id.vEmail, email)
        login.type(R.id.vName, "Ann Smith")
        // A six-letter password lights the first bar but leaves the fifth at the baseline.
        login.type(R.id.vPassword, "abcdef")
        assertNotEquals(empty, colors()[0])
        assertEquals(empty, colors()[4])
        login.click(login.getString(R.string.profile_sign_up))
        assertEquals(login.getString(R.string.registration_email_not_available), ShadowToast.getTextOfLatestToast())
        val email2 = fresh("sign")
        login.type(R.id.vEmail, email2)
        // A long passphrase lights all five bars. Each must match the fifth bar's colour and
        // differ from the baseline.
        login.type(R.id.vPassword, "correct horse battery staple")
        assertTrue(colors().all { it == colors()[4] && it != empty })
        login.click(login.getString(R.string.profile_sign_up))
        // Gives the sign-up call time to finish before the store is read.
        idleFor(2000)
        // single throws if no user, or more than one, has this address, so this also checks that
        // exactly one account was made.
        val u = Backend.store.users.values.single { it.email == email2 }
        assertEquals("Ann Smith", u.name)
        // The app's signed-in id must be the server's id for the new account.
        assertEquals(u.id, userManager.userId)
        assertNotNull(login.window.decorView.withText(login.getString(R.string.signed_up_welcome_header, "Ann Smith")))
    }

    /** Signs up a fresh user in the app; the onboarding wizard's first step is then on screen. */
    private fun signUpInApp(): Pair<Activity, co.teltarex.stub.server.User> {
        // run clicks sign-up on the main screen and returns the login activity that this starts.
        val login = profileTab().run { click(getString(R.string.profile_sign_up)); followStartedActivity() }
        val email = fresh("wiz")
        login.type(R.id.vEmail, email); login.type(R.id.vName, "Wiz Kid"); login.type(R.id.vPassword, "secret12")
        login.click(login.getString(R.string.profile_sign_up))
        idleUntil { userManager.isLoggedIn() }
        // Returns the server's user record. onboardingWizard reads its fields after each wizard
        // step.
        return login to Backend.store.users.values.single { it.email == email }
    }

    @Test
    fun onboardingWizard() {
        val (login, u) = signUpInApp()
        // A second user opens a group named after itself, so the last step can pick that group by
        // its visible name.
        val rec = co.teltarex.co.alerts.person()
        val group = rec.group("Rec ${rec.name}")
        login.pickPhoto(login.getString(R.string.signed_up_welcome_add_photo))
        login.click(login.getString(R.string.next))
        // The picture URL's last path segment must be a key in the store's images.
        assertTrue(u.pictureUrl.substringAfterLast('/') in Backend.store.images)
        // The nanoTime suffix keeps the nickname unique across runs.
        login.type(R.id.vInput, "wiz" + System.nanoTime())
        login.click(login.getString(R.string.next))
        assertTrue(u.nickname.startsWith("wiz"))
        login.click("University College London")
        login.click(login.getString(R.string.next))
        // Picking the listed university must store the id "uni1".
        assertEquals("uni1", u.universityId)
        login.type(R.id.vCourse, "Physics")
        // Tapping the year field opens a dialog of options. inDialog picks the second-year entry,
        // which the check below expects as 2.
        login.findViewById<co.teltarex.co.view.input.NamedInputOptionView>(R.id.vYear).etInput.performClick()
        idleFor()
        co.teltarex.co.alerts.inDialog(login.getString(R.string.uni_year_second))
        login.click(login.getString(R.string.next))
        assertEquals(listOf("Physics", 2), listOf(u.course, u.yearOfStudy))
        // advance runs the typing pause, so the location suggestions load before one is clicked.
        login.type(R.id.vManualLocation, "Oxford"); co.teltarex.co.discover.advance()
        login.click("Oxford, United Kingdom")
        login.click(login.getString(R.string.next))
        assertEquals(51.752f to "Oxford, United Kingdom", u.location.latitude to u.location.name)
        login.click("Books & study")
        login.click(login.getString(R.string.next))
        // Choosing the one category must leave exactly [2] in favCategories.
        assertEquals(listOf(2), u.favCategories)
        login.click("Rec ${rec.name}")
        login.click(login.getString(R.string.signed_up_recommended_groups_start))
        // Starting from the recommended groups step must launch MainActivity.
        assertEquals(co.teltarex.co.activity.MainActivity::class.java.name, shadowOf(login).nextStartedActivity.component!!.className)
        // Picking the group before starting must have added the user to its members.
        assertTrue(u.id in Backend.store.groups[group]!!.members)
    }

    @Test
    fun askForMyUniversity() {
        val (login, _) = signUpInApp()
        // Next leaves the photo step and Skip passes the step after it, bringing up the input that
        // searches universities.
        login.click(login.getString(R.string.next))
        login.click(login.getString(R.string.skip))
        login.type(R.id.vInput, "Hogwarts")
        // Moves the main looper's clock by two seconds, so the search's delayed lookup runs.
        // idleFor then lets its results settle.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        idleFor()
        // The not-found option is a single text made of two strings joined by a space, so it is
        // clicked as that joined text.
        login.click(login.getString(R.string.university_option_cant_find_uni) + " " + login.getString(R.string.login_press_here))
        login.type(R.id.vUniversity, "Hogwarts School")
        login.click(login.getString(R.string.university_not_found_confirm))
        // Confirming must add the typed name to the store's universityRequests.
        assertTrue("Hogwarts School" in Backend.store.universityRequests)
        assertNotNull(login.window.decorView.withText(login.getString(R.string.university_not_found_thanks_visit)))
    }
}
