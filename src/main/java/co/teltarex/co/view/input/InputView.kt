/*
 * Inflates a text input with an optional left icon and a clear button, and keeps the button's
 * visibility and the stroked or plain background in step with text and focus. Listeners wired in
 * setup pass text changes to the caller's callback. Subclasses override the two update methods,
 * which also run during construction, before the subclass's own fields are set. setMultiline
 * switches to a taller, top-aligned field without the clear button.
 */
package co.teltarex.co.view.input

import android.content.Context
import android.text.InputType
import android.util.AttributeSet
import android.view.Gravity
import android.view.inputmethod.EditorInfo
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.annotation.DrawableRes
import co.teltarex.co.R
import co.teltarex.co.extension.afterFocusChanged
import co.teltarex.co.extension.afterTextChanged
import co.teltarex.co.extension.dp
import co.teltarex.co.extension.hideKeyboard
import co.teltarex.co.extension.onDone
import co.teltarex.co.extension.visibleOrGone
import co.teltarex.co.extension.visibleOrInvisible
import co.teltarex.co.view.IncludedEditText

open class InputView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0,
    layoutRes: Int = R.layout.view_input
) : FrameLayout(context, attrs, defStyleAttr, defStyleRes) {

    protected val view = inflate(context, layoutRes, this)

    /**
     * This block must follow view so that inflation is done first; isMultiline and the callbacks
     * below are assigned only after setup runs, so setup never sees their initial values.
     */
    init {
        setup()
    }

    val etInput
        get() = view.findViewById<IncludedEditText>(R.id.etInput)

    val ivClear
        get() = view.findViewById<ImageView>(R.id.ivClear)

    private var isMultiline: Boolean = false

    private var onTextChanged: ((String) -> Unit)? = null
    private var onTextCleared: (() -> Unit)? = null

    private fun setup() {
        updateClearButtonVisibility()
        updateBackground()

        ivClear.setOnClickListener {
            etInput.text?.clear()
            onTextCleared?.invoke()
        }

        etInput.apply {
            afterTextChanged {
                onTextChanged?.invoke(it)
                updateClearButtonVisibility()
            }
            afterFocusChanged {
                updateClearButtonVisibility()
                updateBackground(it)
            }
        }
    }

    fun setOnTextChanged(listener: (String) -> Unit) {
        onTextChanged = listener
    }

    fun setOnTextCleared(listener: () -> Unit) {
        onTextCleared = listener
    }

    fun setLeftImage(@DrawableRes imageResId: Int) {
        findViewById<ImageView>(R.id.ivLeft).apply {
            visibleOrGone(true)
            setImageResource(imageResId)
        }
    }

    fun setMultiline(allowNewLine: Boolean = true, inputHeight: Int = 150.dp) {
        isMultiline = true

        findViewById<LinearLayout>(R.id.vInputRoot)
            .layoutParams
            .apply { height = inputHeight }

        etInput.apply {
            gravity = Gravity.TOP
            setPadding(16.dp, 16.dp, 16.dp, 16.dp)
            imeOptions = EditorInfo.IME_ACTION_NONE
            inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_MULTI_LINE
        }

        // Invisible rather than gone, so the icon keeps its space; isMultiline also stops later
        // updates from showing it.
        ivClear.visibleOrInvisible(false)

        // Without new lines the keyboard shows Done, the text still wraps over unlimited lines,
        // and Done hides the keyboard.
        if (!allowNewLine) {
            etInput.apply {
                imeOptions = EditorInfo.IME_ACTION_DONE
                inputType = InputType.TYPE_CLASS_TEXT
                setHorizontallyScrolling(false)
                maxLines = Integer.MAX_VALUE
                onDone {
                    hideKeyboard()
                }
            }
        }
    }

    /**
     * With no argument it asks this frame's hasFocus(), which also counts a focused child; for
     * example, the focus listener passing true picks bg_stroked.
     */
    protected open fun updateBackground(hasFocus: Boolean? = null) {
        findViewById<LinearLayout>(R.id.vInputRoot)
            .setBackgroundResource(
                if (hasFocus ?: hasFocus()) {
                    R.drawable.bg_stroked
                } else {
                    R.drawable.bg_tertiary
                }
            )
    }

    protected open fun updateClearButtonVisibility() {
        val hasText = etInput.text?.isNotEmpty() == true
        // Single-line fields show the button only when focused and non-empty, so "abc" in an
        // unfocused field stays gone; multiline fields always hide it.
        ivClear.visibleOrGone(if (!isMultiline) hasText && etInput.isFocused else false)
    }
}
