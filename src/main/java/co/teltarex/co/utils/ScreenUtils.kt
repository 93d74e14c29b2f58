/*
 * Reads the screen size in pixels from the system Resources' display metrics, fresh on each access
 * rather than cached.
 */
package co.teltarex.co.utils

import android.content.res.Resources
import co.teltarex.co.App
import co.teltarex.co.extension.getActionBarHeight

object ScreenUtils {
    val screenWidth: Int
        get() = Resources.getSystem().displayMetrics.widthPixels

    /**
     * The current activity's action bar height, 0 without an activity.
     */
    val actionBarHeight: Int
        get() = App.currentActivity.get()?.getActionBarHeight() ?: 0

    fun getScreenHeight(): Int = Resources.getSystem().displayMetrics.heightPixels
}
