/*
 * Fades a button's background alpha when its enabled state changes, and ties that state to the
 * text of one or two edit fields. Text watchers set isEnabledAnimated. Enabling turns the button
 * on at once and fades it up. Disabling fades it down and turns it off only when that fade ends. A
 * weak map keyed by button holds the running disable fade, so a later enable can cancel it.
 */
package co.teltarex.co.extension

import android.animation.Animator
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.widget.Button
import android.widget.EditText
import androidx.core.content.res.ResourcesCompat
import co.teltarex.co.App
import co.teltarex.co.R
import java.util.WeakHashMap

/**
 * Weak keys let a button be garbage-collected even while its entry remains.
 */
private val pendingDisableFades = WeakHashMap<Button, Animator>()

/**
 * The predicate is re-run on each text change; by default the button is enabled when the text is
 * non-empty.
 */
fun Button.setEnableControl(editText: EditText, enabledAction: (String) -> Boolean = { it.isNotEmpty() }) {
    editText.afterTextChanged {
        isEnabledAnimated = enabledAction(it)
    }
}

/**
 * Enabled only while both fields hold text; each watcher reads the other field's current text.
 */
fun Button.setEnableControl(editText1: EditText, editText2: EditText) {
    editText1.afterTextChanged {
        val enable = it.isNotEmpty() && !editText2.text.isNullOrEmpty()
        isEnabledAnimated = enable
    }
    editText2.afterTextChanged {
        val enable = it.isNotEmpty() && !editText1.text.isNullOrEmpty()
        isEnabledAnimated = enable
    }
}

fun Button.setFont(typeFace: Int) {
    typeface = ResourcesCompat.getFont(App.instance.applicationContext, typeFace)
}

@JvmName("setEnabledAnimatedTo")
fun Button.setEnabledAnimated(enabled: Boolean) {
    isEnabledAnimated = enabled
}

@JvmName("setEnabledAnimatedOf")
fun setEnabledAnimated(button: Button, enabled: Boolean) = button.setEnabledAnimated(enabled)

var Button.isEnabledAnimated: Boolean
    get() = isEnabled
    set(value) {
        // An enable request cancels any disable fade still running for this button, so the two
        // fades do not overlap.
        if (value) pendingDisableFades.remove(this)?.cancel()
        // Returns without animating when the state already matches; a disable request also leaves
        // any running fade untouched.
        if (value == isEnabled) return

        val DISABLED_ALPHA = dimensionFloatFromResId(R.dimen.alphaDisabled)
        val ENABLED_ALPHA = 255
        // The disabled alpha is the dimension factor scaled to 0–255, for example (255 *
        // 0.5).toInt() = 127.
        val alphaToInt = (ENABLED_ALPHA * DISABLED_ALPHA).toInt()
        val alphaFrom = if (isEnabled) ENABLED_ALPHA else alphaToInt
        val alphaTo = if (value) ENABLED_ALPHA else alphaToInt
        val bg = background
        val button = this

        // Enabling takes effect at once, so the button is clickable while it fades in; disabling
        // waits for the end listener.
        if (value) isEnabled = true

        val anim = ObjectAnimator.ofPropertyValuesHolder(
            bg,
            PropertyValuesHolder.ofInt(
                "alpha",
                alphaFrom,
                alphaTo
            )
        )
        anim.target = bg
        anim.duration = 250
        // Only disable fades are recorded, so that an enable arriving mid-fade can find and cancel
        // them.
        if (!value) pendingDisableFades[button] = anim
        anim.addListener(object : Animator.AnimatorListener {
            override fun onAnimationEnd(animation: Animator) {
                // Restore full background opacity; the disabled look comes from the button state
                bg.alpha = ENABLED_ALPHA
                // Removes the entry only if it still holds this animation, leaving a newer fade's
                // entry in place.
                if (pendingDisableFades[button] === animation) pendingDisableFades.remove(button)
                // Disabling is deferred until the fade-out finishes.
                if (!value) isEnabled = false
            }

            override fun onAnimationCancel(animation: Animator) {}
            override fun onAnimationRepeat(animation: Animator) {}
            override fun onAnimationStart(animation: Animator) {}
        })
        anim.start()
    }
