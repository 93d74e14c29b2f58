/*
 * Sizes a dialog's window to full width, docks it at the bottom, and then shows it.
 */
@file:JvmName("DialogsKt")

package co.teltarex.co.view.dialogs

import android.app.Dialog
import android.view.Gravity
import android.view.ViewGroup
import co.teltarex.co.utils.ScreenUtils

fun Dialog.showBottom(heightMultiplier: Double? = null) {
    // For example, a multiplier of 0.5 with a screen height of 2000 gives 1000, and null wraps the
    // content.
    val height = if (heightMultiplier != null)
        (ScreenUtils.getScreenHeight() * heightMultiplier).toInt()
    else ViewGroup.LayoutParams.WRAP_CONTENT
    window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, height)
    window?.setGravity(Gravity.BOTTOM)
    show()
}
