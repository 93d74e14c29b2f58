/*
 * Exercises the Profile tab: editing one's own profile, verifications, notification settings,
 * another user's profile, invites, help links and the server switch. The helpers here open the tab
 * for a person, press Save or a toolbar button, read the next started activity's intent and click
 * the last match of a text. Users are made with person and given data through call before the app
 * is launched for them. Each test then checks the screen and Backend.store.
 */
package co.teltarex.co.profile

import android.app.Activity
import android.content.Intent
import android.view.View
import co.teltarex.co.*
import co.teltarex.co.account.pickPhoto
import co.teltarex.co.account.type
import co.teltarex.co.alerts.Person
import co.teltarex.co.alerts.inDialog
import co.teltarex.co.alerts.launchAs
import co.teltarex.co.alerts.person
import co.teltarex.co.discover.advance
import co.teltarex.co.flowController.UserDetailFlowController
import co.teltarex.co.view.input.InputOptionView
import org.junit.Assert.*
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The Profile tab for [p], signed in. */
fun profileOf(p: Person): Activity = launchAs(p).also { it.click(it.getString(R.string.navigation_tab_5)) }
fun Activity.save() = click(getString(R.string.save))
/**
 * Searches only inside vToolbar, so a view with the same id elsewhere is not pressed.
 */
fun Activity.toolbarButton(id: Int) { findViewById<View>(R.id.vToolbar).findViewById<View>(id).performClick(); idleFor() }
/**
 * nextStartedActivity is consumed when read; a chooser is unwrapped to its EXTRA_INTENT, so
 * callers see the target intent.
 */
fun Activity.started(): Intent = shadowOf(this).nextStartedActivity.let { if (it.action == Intent.ACTION_CHOOSER) it.getParcelableExtra(Intent.EXTRA_INTENT)!! else it }
/** Clicks the last shown [text] (a row under a header of the same name). */
fun Activity.clickLast(text: String) {
    // last, not first: when a header and a row share the text, the row comes later in tree order;
    // throws if none is shown.
    val v = window.decorView.all().last { it.isShown && it is android.widget.TextView && it.text.toString() == text }
    // The text view may not take clicks, so the first clickable view, itself or an ancestor, is
    // pressed.
    generateSequence(v) { it.parent as? View }.first { it.isClickable }.performClick(); idleFor()
}
/**
 * Fails with a null pointer exception if the person has no user in the store.
 */
fun user(p: Person) = Backend.store.users[p.id]!!

@RunWith(RobolectricTestRunner::class)
class ProfileTest {
    companion object { @BeforeClass @JvmStatic fun backend() { Backend.server } }

    private fun settings(p: Person) = profileOf(p).also { it.click(it.getString(R.string.profile_settings)) }

    /** Every row of Edit profile saved in the stand-in and shown back. */
    @Test fun editMyProfile() {
        // A university is set first, so the university row has a value to edit later.
        val p = person("Edna").also { it.call("users/editMiscellaneousUserInfo", "universityId" to "uni1") }
        // u is read after later saves, so the test expects the saved changes on this same store
        // object.
        val u = user(p)
        val a = settings(p)
        a.click(a.getString(R.string.account_settings_profile_picture))
        a.pickPhoto(a.getString(R.string.p2b_change_photo)); a.save()
        // The picture URL's last path segment must be among the stored images.
        assertTrue(u.pictureUrl.substringAfterLast('/') in Backend.store.images)
        a.click(a.getString(R.string.account_settings_name)); a.type(R.id.vInput, "Edna Mode"); a.save()
        // nanoTime makes the nickname unlikely to clash with one already taken.
        val nick = "edna${System.nanoTime()}"
        a.click(a.getString(R.string.username)); a.type(R.id.vInput, nick); a.save()
        a.click(a.getString(R.string.account_settings_uni_year))
        a.findViewById<InputOptionView>(R.id.vYear).etInput.performClick(); idleFor()
        inDialog(a.getString(R.string.uni_year_third)); a.save()
        a.click(a.getString(R.string.account_settings_uni_course)); a.type(R.id.vInput, "Chemistry"); a.save()
        a.click(a.getString(R.string.account_settings_favourite_categories)); a.click("Books & study"); a.save()
        // One assertion covers five fields; the third-year option is expected as 3 and Books &
        // study as category 2.
        assertEquals(listOf("Edna Mode", nick, 3, "Chemistry", listOf(2)), listOf(u.name, u.nickname, u.yearOfStudy, u.course, u.favCategories))
        // advance runs before the suggestion is clicked.
        a.click(a.getString(R.string.account_settings_location)); a.type(R.id.vManualLocation, "Cambridge"); advance()
        a.click("Cambridge, United Kingdom"); a.save()
        // Compared as a Float, exactly 52.2053f.
        assertEquals(52.2053f, u.location.latitude)
        a.clickLast(a.getString(R.string.account_settings_uni_edit))
        a.type(R.id.vInput, "King"); advance()
        a.click("King's College London"); a.save()
        assertEquals("uni2", u.universityId)
        // A fresh launch opens View profile, which must show the picked location.
        assertTrue(profileOf(p).apply { click(getString(R.string.p2b_view_profile)) }.texts().contains("Cambridge, United Kingdom"))
    }

    /** The student email sent for verification, the phone verified with the code the stand-in issued. */
    @Test fun verifyEmailAndPhone() {
        val p = person("Vera"); val u = user(p)
        val a = settings(p)
        a.clickLast(a.getString(R.string.account_settings_verifications))
        a.click(a.getString(R.string.account_settings_verifications_verify))
        // The first Verify sends the student email, which leaves the user waiting.
        assertTrue(u.waitingEmail)
        a.click(a.getString(R.string.account_settings_verifications_verify))
        a.findViewById<com.hbb20.CountryCodePicker>(R.id.countryCodePicker).setCountryForNameCode("GB")
        a.type(R.id.lInput, "7700900123"); idleFor()
        a.click(a.getString(R.string.verify_phone_send))
        // The number is stored as typed, without the country code.
        assertEquals("7700900123", u.phone)
        a.type(R.id.lInput, "1"); a.save()
        // A wrong code leaves the phone unverified.
        assertFalse(u.verifiedPhone)
        // The right code is read from the store's phoneCode.
        a.type(R.id.lInput, u.phoneCode!!); a.save()
        assertTrue(u.verifiedPhone)
        assertNotNull(a.window.decorView.withText(a.getString(R.string.account_settings_verifications_verified)))
    }

    /** Push and email preferences saved together. */
    @Test fun notificationPreferences() {
        val p = person("Nora"); val u = user(p)
        val a = settings(p)
        a.click(a.getString(R.string.account_settings_notifications)); a.click(a.getString(R.string.offers)); a.save()
        assertEquals(ShadowToast.getTextOfLatestToast(), a.getString(R.string.saved))
        a.click(a.getString(R.string.account_settings_notifications_email)); a.click(a.getString(R.string.notifications_email_general_title)); a.save()
        // Toggling offers and general email gives {1, 3}; toSet ignores order and duplicates.
        assertEquals(setOf(1, 3), u.notificationSettings.toSet())
        repeat(2) {
            a.click(a.getString(R.string.account_settings_notifications)); a.click(a.getString(R.string.offers)); a.save()
            // First pass turns offers off, {1, 3} to {3}; the second turns it back on, so offers
            // is 1 in the set.
            assertEquals(if (it == 0) setOf(3) else setOf(1, 3), u.notificationSettings.toSet())
        }
    }

    /** Olga (an item, one follower) and Mia, who opens Olga's profile as the app does from a seller or a search result. */
    private fun other(): Triple<Person, Person, Activity> {
        val o = person("Olga")
        // The item name carries Olga's id, so it is unique to this test.
        o.call("items", "name" to "Lamp ${o.id}", "description" to "A lamp", "categoryId" to "101", "conditionType" to "0", "price" to "5",
            "image1Url" to "images/deal-1.png")
        // Fred's follow makes the follower count 1 before Mia arrives.
        person("Fred").call("follow", "userId" to o.id)
        val me = person("Mia")
        val a = profileOf(me)
        // Opens Olga's profile on top of Mia's Profile tab.
        UserDetailFlowController(o.id).start(); idleFor()
        return Triple(o, me, a)
    }

    /** Another user's profile with their items and followers. */
    @Test fun viewUserProfile() {
        val (o, _, a) = other()
        assertTrue(a.texts().containsAll(listOf("Olga", "Lamp ${o.id}", a.getString(R.string.profile_header_followers, "1"))))
    }

    /** Follow, then unfollow, from the profile header. */
    @Test fun followAndUnfollow() {
        val (o, me, a) = other()
        a.click(a.getString(R.string.menu_follow))
        // follows holds (follower, followed) pairs.
        assertTrue((me.id to o.id) in Backend.store.follows)
        assertTrue(a.texts().contains(a.getString(R.string.profile_header_followers, "2")))
        // The follow button now reads Following; clicking it unfollows.
        a.click(a.getString(R.string.tab_title_following))
        assertFalse((me.id to o.id) in Backend.store.follows)
    }

    /** The profile menu reports the user with a reason. */
    @Test fun reportUser() {
        val (o, _, a) = other()
        // ivRight1 opens the profile menu; report, a reason, then the confirming Report.
        a.toolbarButton(R.id.ivRight1)
        inDialog(a.getString(R.string.menu_report))
        a.click(a.getString(R.string.report_type_feels_like_spam))
        a.click(a.getString(R.string.menu_report))
        assertTrue(Backend.store.reports.any { it.kind == "user" && it.target == o.id })
    }

    /** My referral link shown and sent by email. */
    @Test fun inviteFriends() {
        val p = person("Ivy")
        val a = profileOf(p)
        a.click(a.getString(R.string.profile_invite))
        val link = a.findViewById<android.widget.TextView>(R.id.tvShareLink).text.toString()
        // The link must end with the stored referralCode.
        assertTrue(link.endsWith("referralCode=" + user(p).referralCode))
        a.findViewById<View>(R.id.bSendEmail).performClick()
        val mail = a.started()
        // The intent must be a mailto intent that carries the link in EXTRA_TEXT.
        assertEquals("mailto", mail.data!!.scheme)
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT)!!.contains(link))
    }

    /** The FAQ page, terms, privacy and the support email. */
    @Test fun help() {
        val a = profileOf(person("Hal"))
        a.click(a.getString(R.string.profile_help_center))
        assertEquals("https://hub.studyapp.example/", shadowOf(a.findViewById<android.webkit.WebView>(R.id.webView)).lastLoadedUrl)
        // Opens the toolbar menu, picks the item and returns the target intent of the activity it
        // starts.
        val open = { item: Int -> a.toolbarButton(R.id.ivRight); inDialog(a.getString(item)); a.started() }
        assertEquals("https://studyapp.example/terms", open(R.string.terms_and_conditions).dataString)
        assertEquals("https://studyapp.example/privacy", open(R.string.privacy_policy).dataString)
        // For a mailto URI the scheme-specific part is the address.
        assertEquals("info@studyapp.example", open(R.string.contact_us).data!!.schemeSpecificPart)
    }

    /** About opens the site. */
    @Test fun about() {
        val a = profileOf(person("Abe"))
        a.click(a.getString(R.string.profile_about))
        assertEquals(Intent.ACTION_VIEW to "https://company.example/", a.started().let { it.action to it.dataString })
    }

    /** Long-press About, pick the other server: signed out, and the app's services then talk to it. */
    @Test fun switchServer() {
        // A second server is started; its URL goes into a system property that is cleared in
        // finally.
        val staging = co.teltarex.stub.server.StubServer.start()
        System.setProperty("app.server.staging.url", staging.url)
        try {
            val a = profileOf(person("Sam"))
            // The long-clickable ancestor of the About text takes the long press.
            generateSequence(a.window.decorView.withText(a.getString(R.string.profile_about))) { it.parent as? View }
                .first { it.isLongClickable }.performLongClick(); idleFor()
            a.clickLast(a.getString(R.string.dev_server_header)); inDialog("Staging")
            // Switching must leave the app on Staging and signed out.
            assertEquals(App.Api.Staging to false, App.api to co.teltarex.co.account.userManager.isLoggedIn())
            val info = co.teltarex.co.model.RegistrationInfo(email = "sam@staging.ac.uk", name = "Sam", userName = "samst", password = "secret12")
            // Registers through the app's own service with empty callbacks; idleUntil then waits
            // until the staging store shows the user.
            co.teltarex.co.net.Service.get(co.teltarex.co.net.abstract_.IUserService::class.java).register(info, co.teltarex.co.model.Response({}, {}))
            assertTrue(idleUntil { staging.store.users.values.any { it.email == info.email } })
        } finally { App.api = App.Api.Local; System.clearProperty("app.server.staging.url") }
    }


    /** Following from the profile menu moves the follower count too. */
    @Test fun followFromMenu() {
        val (o, me, a) = other()
        a.toolbarButton(R.id.ivRight1)
        inDialog(a.getString(R.string.menu_follow))
        assertTrue((me.id to o.id) in Backend.store.follows)
        // The menu follow also moves the count from 1 to 2.
        assertTrue(a.texts().contains(a.getString(R.string.profile_header_followers, "2")))
    }
}
