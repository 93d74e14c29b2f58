/*
 * Chat variant of the input field that grows with its text up to five lines and never shows the
 * clear button.
 */
package co.teltarex.co.view.input

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.LinearLayout
import co.teltarex.co.R
import co.teltarex.co.extension.dp
import co.teltarex.co.extension.setHeight
import co.teltarex.co.extension.visibleOrGone

class ChatInputView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : InputView(context, attrs, defStyleAttr, defStyleRes) {

    init {
        findViewById<LinearLayout>(R.id.vInputRoot).setHeight(WRAP_CONTENT)
        etInput.setHeight(WRAP_CONTENT)
        etInput.setPadding(16.dp, 12.dp, 16.dp, 12.dp)
        etInput.isSingleLine = false
        etInput.maxLines = 5
        etInput.clearFocusOnKeyBack = true
    }

    /**
     * The base listeners call this on each text or focus change, so the clear icon is hidden again
     * every time.
     */
    override fun updateClearButtonVisibility() {
        ivClear.visibleOrGone(false)
    }
}
