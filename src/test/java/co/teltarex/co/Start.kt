package co.teltarex.co

import android.graphics.Bitmap
import android.graphics.Canvas
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start (README): the backend stand-in, then MainActivity under Robolectric; prints the screen's texts and saves
 * a screenshot. Run alone: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Start {
    companion object {
        @BeforeClass @JvmStatic fun backend() { Backend.server }
    }

    @Test
    fun run() {
        // A first run shows the intro; "Get started" relaunches MainActivity into the main screen.
        val intro = launchMain()
        println("Intro:\n" + visibleTexts(intro.window.decorView).joinToString("\n") { "  $it" })
        intro.click(intro.getString(R.string.intro_start))
        val main = intro.followStartedActivity()
        idleFor(3000)
        val root = main.window.decorView
        println("Main screen:\n" + visibleTexts(root).joinToString("\n") { "  $it" })
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val file = File(System.getProperty("start.screenshot", "target/screenshot.png"))
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: ${file.absolutePath}")
    }
}
