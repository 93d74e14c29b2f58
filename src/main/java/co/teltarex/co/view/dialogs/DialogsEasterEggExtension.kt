/*
 * Shows a full-screen, transparent, undimmed dialog that plays a Lottie animation over an image.
 * The image is raised to full opacity once the animation ends, and tapping the image cancels the
 * dialog. The public rich-kid entry point only picks the drawable and delegates to the private
 * builder, which does the window setup.
 */
package co.teltarex.co.view.dialogs

import android.animation.Animator
import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import androidx.annotation.DrawableRes
import co.teltarex.co.R
import com.airbnb.lottie.LottieAnimationView

fun Dialogs.showEasterEggRichKid(context: Context) {
    showEasterEgg(context, R.drawable.easter_egg_rich_kid)
}

private fun
        Dialogs.showEasterEgg(context: Context, @DrawableRes imageResId: Int) {
    val dialog = Dialog(context)
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
    dialog.setContentView(R.layout.dialog_easter_egg)
    dialog.window?.setBackgroundDrawableResource(R.color.transparent)
    // Clearing the dim flag keeps the screen behind the dialog at normal brightness.
    dialog.window?.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
    val view = dialog.findViewById<LottieAnimationView>(R.id.animationView)
    val imageView = dialog.findViewById<ImageView>(R.id.imageView)
    imageView.setImageResource(imageResId)
    // cancel() also fires any cancel listener on the dialog, unlike dismiss().
    imageView.setOnClickListener { dialog.cancel() }
    // The image fades in once the animation has finished
    view.addAnimatorListener(object  : Animator.AnimatorListener {
        override fun onAnimationRepeat(p0: Animator?) {

        }

        // Only the end callback does anything, so the image fades in once the animation ends.
        override fun onAnimationEnd(p0: Animator?) {
            imageView.animate().alpha(1f).start()
        }

        override fun onAnimationCancel(p0: Animator?) {

        }

        override fun onAnimationStart(p0: Animator?) {

        }
    })
    // The current window attributes are copied, widened to match parent on both axes, and assigned
    // only after show().
    val params = WindowManager.LayoutParams()
    params.copyFrom(dialog.window?.attributes)
    params.width = WindowManager.LayoutParams.MATCH_PARENT
    params.height = WindowManager.LayoutParams.MATCH_PARENT
    params.gravity = Gravity.CENTER
    dialog.show()
    dialog.window?.attributes = params
}
