/*
 * Checks that links open the matching item or group screen in MainActivity. One user creates an
 * item and a group through the backend, and the intro is marked as seen so the app goes straight
 * to its main screen. In the first test, each link goes to a freshly set-up MainActivity that has
 * reached its main fragment. The link arrives through newIntent, and the test waits for the
 * expected top fragment and text. The second test passes the link in the launching intent instead.
 */
package co.teltarex.co.alerts

import android.content.Intent
import android.net.Uri
import androidx.test.core.app.ApplicationProvider
import co.teltarex.co.Backend
import co.teltarex.co.activity.MainActivity
import co.teltarex.co.fragment.base.BaseFragment
import co.teltarex.co.idleFor
import co.teltarex.co.idleUntil
import co.teltarex.co.manager.Manager
import co.teltarex.co.manager.interfaces.IUserManager
import co.teltarex.co.visibleTexts
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DeepLinkTest {
    companion object {
        @BeforeClass @JvmStatic fun backend() { Backend.server }
    }

    /** Each link form opens its item or group (the app's own scheme resolves through the manifest); another is ignored. */
    @Test
    fun openItemAndGroupLinks() {
        val jo = person("Jo")
        // The first category key in the store is used, and the returned object's id is read later
        // to build links.
        val item = jo.call("items", "name" to "Bike lock", "categoryId" to Backend.store.cats.keys.first(), "conditionType" to "3", "price" to "7")!!
        val group = jo.call("createGroup", "name" to "Cyclists club", "newCategoryId" to Backend.store.cats.keys.first())!!
        Manager[IUserManager::class.java].introSeen = true
        val i = item.asJsonObject["id"].asString; val g = group.asJsonObject["id"].asString
        // Each triple is a link, the expected top fragment's simple name, and a text that must be
        // visible there. The users path carries an item id and must leave the main screen showing
        // Search.
        for ((link, screen, text) in listOf(
                Triple("paperclip://paperclip/$i", "ItemDetailFragment", "Bike lock"),
                Triple("paperclip://paperclip-groups/$g", "GroupDetailFragment", "Cyclists club"),
                Triple("https://paperclip.example/items/$i", "ItemDetailFragment", "Bike lock"),
                Triple("https://paperclip.example/si/x/$i", "ItemDetailFragment", "Bike lock"),
                Triple("https://paperclip.example/groups/$g", "GroupDetailFragment", "Cyclists club"),
                Triple("https://paperclip.example/sg/x/$g", "GroupDetailFragment", "Cyclists club"),
                Triple("https://paperclip.example/users/$i", "MainFragment", "Search"))) {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE)
            val app = ApplicationProvider.getApplicationContext<android.app.Application>()
            // Only links in the app's own scheme are checked against the package manager's
            // resolution. The https forms go straight to the activity.
            if (link.startsWith("paperclip:"))
                assertEquals(MainActivity::class.java.name, app.packageManager.resolveActivity(intent, 0)?.activityInfo?.name)
            // A new activity for each link, so every case starts from the main screen.
            val c = Robolectric.buildActivity(MainActivity::class.java).setup()
            val main = c.get()
            // Waits until the main fragment is on top and its loading container is hidden, so the
            // link is not handled during startup.
            idleUntil { main.lastFragment?.javaClass?.simpleName == "MainFragment" && main.findViewById<android.view.View>(co.teltarex.co.R.id.loadingContainer)?.isShown == false }
            // newIntent delivers the link as it would reach an already running activity.
            c.newIntent(intent); idleFor(500)
            // The link is the failure message, so a failing case names itself.
            assertTrue(link, idleUntil { main.lastFragment?.javaClass?.simpleName == screen && text in visibleTexts(main.window.decorView) })
        }
    }

    /**
     * A link from a cold start. Android attaches the window before the configuration answer is handled, so the item
     * screen's enter animation runs and ends; here the answer is queued first, the fragment manager skips the animation
     * of a detached container, and the test ends the transition as the animation would.
     */
    @Test
    fun openItemLinkFromColdStart() {
        val jo = person("Jo")
        val item = jo.call("items", "name" to "Tent pegs", "categoryId" to Backend.store.cats.keys.first(), "conditionType" to "3", "price" to "3")!!
        Manager[IUserManager::class.java].introSeen = true
        val main = Robolectric.buildActivity(MainActivity::class.java, Intent(Intent.ACTION_VIEW,
            Uri.parse("paperclip://paperclip/" + item.asJsonObject["id"].asString))).setup().get()
        assertTrue(idleUntil { main.lastFragment?.javaClass?.simpleName == "ItemDetailFragment" })
        (main.lastFragment as BaseFragment<*, *>).run { if (!enterAnimationDidEnd) onEnterTransitionAnimationEnd() }
        assertTrue(idleUntil { "Tent pegs" in visibleTexts(main.window.decorView) })
    }
}
