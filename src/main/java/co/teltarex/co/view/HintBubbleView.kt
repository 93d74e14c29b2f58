/*
 * A frame that hosts one inflated hint layout; tapping the frame hides it, and forPayments swaps
 * that layout for the payment one. The text property and the setup in init both look up
 * R.id.tvText in whichever layout is attached at that moment.
 */
package co.teltarex.co.view

import android.content.Context
import android.text.method.LinkMovementMethod
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import co.teltarex.co.R
import co.teltarex.co.extension.visibleOrGone

class HintBubbleView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0,
    defStyleRes: Int = 0
) : FrameLayout(context, attrs, defStyle, defStyleRes) {

    private var inflatedView: View? = null

    init {
        inflatedView = LayoutInflater.from(context).inflate(R.layout.hint_bubble, this, false).also { addView(it) }
        setOnClickListener { v -> v.visibleOrGone(false, true) }

        // LinkMovementMethod lets links inside the text be tapped, while other taps on the text
        // are forwarded through performClick to the frame's listener, which hides the bubble.
        findViewById<TextView>(R.id.tvText).movementMethod = LinkMovementMethod.getInstance()
        findViewById<TextView>(R.id.tvText).setOnClickListener { performClick() }
    }

    var text: CharSequence
        get() = findViewById<TextView>(R.id.tvText).text
        set(value) {
            findViewById<TextView>(R.id.tvText).text = value
        }

    fun forPayments() {
        inflatedView?.also { removeView(it) }
        inflatedView = LayoutInflater.from(context).inflate(R.layout.hint_bubble_payment, this, false).also { addView(it) }
    }
}
