/*
 * Builds two blocking full-screen dialogs from layouts: one for lost connectivity and one forcing
 * an app update. Both turn off the title bar and cancellation, fill in their views, call show(),
 * and then apply window attributes copied from the window with full width, full height and centred
 * gravity. Each returns the shown Dialog, so the caller is the one that closes it.
 */
package co.teltarex.co.view.dialogs

import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.Gravity
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.core.widget.NestedScrollView

import co.teltarex.co.R
import co.teltarex.co.activity.base.BaseActivity
import co.teltarex.co.extension.dp
import co.teltarex.co.extension.setHeight
import co.teltarex.co.extension.setTopMargin
import co.teltarex.co.extension.stringFromResId
import co.teltarex.co.extension.visibleOrGone

/**
 * The dialog cannot be cancelled, so it stays until the caller dismisses the returned Dialog,
 * typically from onButtonClick.
 */
fun Dialogs.showNoConnectionDialog(context: Context, onButtonClick: () -> Unit): Dialog {
    val dialog = Dialog(context)
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
    dialog.setContentView(R.layout.dialog_no_connection)
    // The transparent window background lets only the layout's own content show over the screen.
    dialog.window?.setBackgroundDrawableResource(R.color.transparent)
    dialog.setCancelable(false)

    // The scroll view wraps its content instead of using the height set in the layout.
    dialog.findViewById<NestedScrollView>(R.id.svEmpty).setHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
    dialog.findViewById<ImageView>(R.id.ivNoInternet).setImageResource(R.drawable.ic_no_internet)
    dialog.findViewById<TextView>(R.id.tvHeader).apply {
        setTopMargin(32.dp)
        text = R.string.no_internet_header.stringFromResId()
    }
    dialog.findViewById<TextView>(R.id.tvDescription).apply { text = R.string.no_internet_description.stringFromResId() }
    dialog.findViewById<Button>(R.id.button).apply {
        // The button is made visible explicitly, so its visibility in the layout does not matter
        // here.
        visibleOrGone(true)
        text = R.string.no_internet_button.stringFromResId()
        setOnClickListener { onButtonClick() }
    }

    // The params start as a copy of the current attributes, so only size and gravity change; they
    // are assigned after show().
    val params = WindowManager.LayoutParams()
    params.copyFrom(dialog.window?.attributes)
    params.width = WindowManager.LayoutParams.MATCH_PARENT
    params.height = WindowManager.LayoutParams.MATCH_PARENT
    params.gravity = Gravity.CENTER
    dialog.show()
    dialog.window?.attributes = params
    return dialog
}

/**
 * There is no dismiss path here and cancellation is off, so the dialog blocks the activity until
 * the caller closes it.
 */
fun Dialogs.showUpdateRequired(activity: BaseActivity<*, *>): Dialog {
    val dialog = Dialog(activity)
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
    dialog.setContentView(R.layout.dialog_update_required)
    dialog.window?.setBackgroundDrawableResource(R.drawable.bg_primary)
    dialog.setCancelable(false)
    dialog.findViewById<Button>(R.id.button).apply {
        text = R.string.update_dialog_button.stringFromResId()
        setOnClickListener {
            val appPackageName = activity.packageName
            // The store app URI is tried first; if no activity can handle it, the same package id
            // opens the web store page instead.
            try {
                activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$appPackageName")))
            } catch (anfe: ActivityNotFoundException) {
                activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$appPackageName")))
            }
        }
    }
    // Zero elevation removes the card's shadow over the full-screen background.
    dialog.findViewById<CardView>(R.id.confirmView).setCardElevation(0f)

    val params = WindowManager.LayoutParams()
    params.copyFrom(dialog.window?.attributes)
    params.width = WindowManager.LayoutParams.MATCH_PARENT
    params.height = WindowManager.LayoutParams.MATCH_PARENT
    params.gravity = Gravity.CENTER
    dialog.show()
    dialog.window?.attributes = params

    return dialog
}
