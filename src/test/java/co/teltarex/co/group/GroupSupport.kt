package co.teltarex.co.group

import android.app.Activity
import android.widget.EditText
import co.teltarex.co.*
import co.teltarex.co.alerts.Person
import co.teltarex.co.alerts.launchAs
import co.teltarex.co.alerts.tab

fun Activity.type(id: Int, text: String) = findViewById<android.view.View>(id).let { (it as? EditText ?: it.edit()!!).setText(text) }
private fun android.view.View.edit(): EditText? = this as? EditText ?: (this as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { g.getChildAt(it).edit() } }

/** The app signed in as [p], on the Profile tab. */
fun signIn(p: Person): Activity = launchAs(p).apply { tab(4) }

/** Turns the innermost shown pager (a screen's tabs) to [page], as a swipe would. */
fun Activity.page(page: Int) {
    window.decorView.all().filterIsInstance<androidx.viewpager.widget.ViewPager>().last { it.isShown }.setCurrentItem(page, false); idleFor()
}

/** The Groups row on the Profile tab, then group [name] from the first page that shows it. */
fun Activity.openGroup(name: String, page: Int = 0) {
    click(getString(R.string.profile_groups)); if (page > 0) page(page)
    click(name)
}

/** The app opened from a group link (as a shared link is tapped), signed in from before: the group's screen. */
fun openGroupLink(id: String): Activity = org.robolectric.Robolectric.buildActivity(co.teltarex.co.activity.MainActivity::class.java,
    android.content.Intent(android.content.Intent.ACTION_VIEW, android.net.Uri.parse("paperclip://paperclip-groups/$id"))).setup().get()
    .also { idleUntil { !it.findViewById<android.view.View>(R.id.vSplash).isShown }; idleFor() }

/** Presses the toolbar's right button (a screen's menu, share or edit). */
fun Activity.toolbarRight() { findViewById<android.view.View>(R.id.vToolbar).findViewById<android.view.View>(R.id.ivRight).performClick(); idleFor() }

/** Presses view [id] in the row showing [text] on screen (a pager keeps its other pages beside it). */
fun Activity.inRow(text: String, id: Int) {
    val x = IntArray(2)
    val t = window.decorView.all().first { it is android.widget.TextView && it.isShown && it.text.toString() == text &&
        it.getLocationOnScreen(x).let { x[0] in 0 until window.decorView.width } }
    generateSequence(t) { it.parent as? android.view.View }.firstNotNullOf { it.findViewById<android.view.View>(id)?.takeIf { v -> v.isShown } }.performClick(); idleFor()
}

/** Takes a photo with the app's camera screen, from its gallery screen. */
fun Activity.cameraPhoto() {
    org.robolectric.Shadows.shadowOf(application).grantPermissions(android.Manifest.permission.CAMERA, android.Manifest.permission.READ_EXTERNAL_STORAGE)
    click(getString(R.string.gallery_fragment_go_to_camera))
    findViewById<android.view.View>(R.id.ibCapture).performClick(); idleFor()
    findViewById<android.view.View>(R.id.bottom).findViewById<android.view.View>(R.id.bRight).performClick(); idleFor()
}
