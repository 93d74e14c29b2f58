/*
 * Builds a password input: on construction it sets the password image on the left, masks the text
 * and shows a tap-to-toggle label on the right. The hasIcon setter is then used to make the left
 * icon visible.
 */
package co.teltarex.co.view.input

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.TextView
import co.teltarex.co.R
import co.teltarex.co.extension.isSecured
import co.teltarex.co.extension.stringFromResId
import co.teltarex.co.extension.visibleOrGone

class SecuredInputView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0,
    defStyleRes: Int = 0
) : InputView(context, attrs, defStyle, defStyleRes) {

    /**
     * The setter stores the flag and also shows or hides ivLeft, so changing it at any time
     * updates the view.
     */
    var hasIcon: Boolean = false
        set(value) {
            field = value
            findViewById<ImageView>(R.id.ivLeft).visibleOrGone(hasIcon)
        }

    init {
        setup()
        // This is assigned after setup so the custom setter runs and the icon starts visible; the
        // false initializer does not call the setter.
        hasIcon = true
    }

    private fun setup() {
        setLeftImage(R.drawable.ic_password)
        etInput.isSecured = true
        findViewById<TextView>(R.id.tvRight).visibleOrGone(true)
        findViewById<TextView>(R.id.tvRight).setOnClickListener {
            // The label text is picked from the state before the flip. While masked, it switches
            // to the hide text because the tap is about to unmask.
            findViewById<TextView>(R.id.tvRight).text = if (etInput.isSecured) stringFromResId(R.string.password_form_hide)
            else stringFromResId(R.string.password_form_show)
            etInput.isSecured = !etInput.isSecured
        }
    }

}
