/*
 * Reads window and theme metrics for an activity and hides its soft keyboard. The plain top-level
 * functions only forward to the matching extensions, each under its own JVM name.
 */
package co.teltarex.co.extension

import android.content.Context
import android.graphics.Point
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.app.AppCompatActivity

fun AppCompatActivity.hideKeyboard() {
    val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    // Does nothing when no view has focus, because the keyboard is hidden through the focused
    // view's window token.
    if (currentFocus != null) {
        imm.hideSoftInputFromWindow(currentFocus?.windowToken, 0)
    }
}

/**
 * Plain-function forms, as BaseActivity calls them.
 */
@JvmName("hideKeyboardOf")
fun hideKeyboard(activity: AppCompatActivity) = activity.hideKeyboard()

@JvmName("statusBarHeightOf")
fun getStatusBarHeight(activity: AppCompatActivity) = activity.getStatusBarHeight()

@JvmName("actionBarHeightOf")
fun getActionBarHeight(activity: AppCompatActivity) = activity.getActionBarHeight()

fun AppCompatActivity.getStatusBarHeight(): Int {
    var result = 0
    // Looks up the platform dimension by name; a missing resource gives id 0, so the height falls
    // back to 0.
    val resourceId = resources.getIdentifier("status_bar_height", "dimen", "android")
    if (resourceId > 0) {
        result = resources.getDimensionPixelSize(resourceId)
    }
    return result
}

fun AppCompatActivity.getActionBarHeight(): Int {
    // Resolves the theme's action bar size; if the theme does not set it, getDimension returns the
    // 0 default.
    val styledAttributes = theme.obtainStyledAttributes(intArrayOf(android.R.attr.actionBarSize))
    val actionBarHeight = styledAttributes.getDimension(0, 0f).toInt()
    // Recycling hands the typed array back after the single read, so it must come after
    // getDimension.
    styledAttributes.recycle()
    return actionBarHeight
}

fun AppCompatActivity.getScreenWidth(): Int {
    // Size of the default display as the window manager reports it, in pixels.
    val display = windowManager.defaultDisplay
    val size = Point()
    display.getSize(size)
    return size.x
}

fun AppCompatActivity.getScreenHeight(): Int {
    val display = windowManager.defaultDisplay
    val size = Point()
    display.getSize(size)
    return size.y
}
