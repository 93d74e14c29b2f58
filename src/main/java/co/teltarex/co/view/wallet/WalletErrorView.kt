package co.teltarex.co.view.wallet

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.TextView
import co.teltarex.co.R
import co.teltarex.co.extension.colorFromAttrId

/**
 * Shows why a wallet section was refused; tapping it runs the fix, such as uploading again.
 */
class WalletErrorView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0,
    defStyleRes: Int = 0
) : FrameLayout(context, attrs, defStyle, defStyleRes) {

    private val tvReason = TextView(context).also {
        it.setTextColor(R.attr.colorNegative.colorFromAttrId())
        addView(it)
    }

    fun setReason(reason: String, onTap: () -> Unit) {
        tvReason.text = reason
        // Replaces any earlier listener.
        setOnClickListener { onTap() }
    }
}
