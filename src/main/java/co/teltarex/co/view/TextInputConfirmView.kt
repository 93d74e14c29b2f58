/*
 * Shows one text input with a description and a confirm button, configured through setters that
 * return the view for chaining. The constructor inflates the layout, and the input is the field
 * inside the embedded RemainingInputView. Once setPrefix has been called, validation and the
 * confirm callback both get the text with the prefix stripped, while the field itself keeps
 * showing it.
 */
package co.teltarex.co.view

import android.content.Context
import android.text.Selection
import android.text.Spannable
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView

import co.teltarex.co.R
import co.teltarex.co.extension.afterTextChanged
import co.teltarex.co.extension.hideKeyboard
import co.teltarex.co.extension.setEnableControl
import co.teltarex.co.extension.showKeyboard
import co.teltarex.co.extension.visibleOrGone
import co.teltarex.co.view.input.RemainingInputView

class TextInputConfirmView : FrameLayout {

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0, defStyleRes: Int = 0) :
            super(context, attrs, defStyle, defStyleRes) {

        inflate(context, R.layout.view_text_input_confirm, this)

        // Posted so the keyboard is requested after construction finishes, not while the view is
        // still being built.
        post {
            etInput.showKeyboard()
        }

    }

    /**
     * A getter, not a cached field, so each access looks the field up again.
     */
    private val etInput get() = findViewById<RemainingInputView>(R.id.vInput).etInput
    private var prefix: String? = null

    private fun getText(): String {
        // With prefix "+" and field text "+123", this returns "123"; with no prefix set, the text
        // is returned as is.
        if (null != prefix) {
            return etInput.text?.removePrefix(prefix!!).toString()
        }

        return etInput.text.toString()
    }

    fun setInput(
        text: String,
        hint: String = "",
        type: Int? = null,
        textValidationAction: ((String) -> Boolean) = { text -> text.trim().isNotEmpty() }
    ): TextInputConfirmView {
        val positiveBtn = findViewById<Button>(R.id.btnNext)
        // The button's enabled state comes from the predicate applied to the prefix-stripped text,
        // so by default text that is blank after trimming leaves it disabled.
        positiveBtn.setEnableControl(etInput) { textValidationAction(getText()) }

        etInput.setText(text, TextView.BufferType.EDITABLE)
        etInput.hint = hint

        if (type != null) {
            etInput.inputType = type
        }

        return this
    }

    fun setDescription(
        description: String,
        textColor: Int? = null,
        onClick: (() -> Unit)? = null
    ): TextInputConfirmView {
        findViewById<TextView>(R.id.tvDescription).text = description
        findViewById<TextView>(R.id.tvDescription).setOnClickListener {
            onClick?.invoke()
        }
        if (textColor != null) {
            findViewById<TextView>(R.id.tvDescription).setTextColor(textColor)
        }

        return this
    }

    fun setConfirm(text: String, full: Boolean = false, onConfirm: (String) -> Unit): TextInputConfirmView {

        // When full is set, the button stretches to the parent's width.
        if (full) {
            with(findViewById<Button>(R.id.btnNext)) {
                val params = layoutParams

                params.width = ViewGroup.LayoutParams.MATCH_PARENT
                layoutParams = params
            }
        }

        findViewById<Button>(R.id.btnNext).text = text
        findViewById<Button>(R.id.btnNext).setOnClickListener {
            // The keyboard is closed before the callback gets the stripped text.
            etInput.hideKeyboard()
            onConfirm(getText())
        }

        // An empty label hides the button entirely.
        findViewById<Button>(R.id.btnNext).visibleOrGone(text.isNotEmpty())

        return this
    }

    fun setMaxLength(maxLength: Int): TextInputConfirmView {
        findViewById<RemainingInputView>(R.id.vInput).setMaxLength(maxLength)
        return this
    }

    fun setMultiline(allowNewLine: Boolean = true): TextInputConfirmView {
        findViewById<RemainingInputView>(R.id.vInput).setMultiline(allowNewLine)
        return this
    }

    fun setPrefix(prefix: String) {
        this.prefix = prefix

        // Keep the prefix in front of the input and the cursor at the end
        etInput.afterTextChanged {
            // If an edit removes the prefix, for example "+12" becoming "12", it is restored as
            // "+12" and the cursor moves to the end; the new text starts with the prefix, so a
            // later call for it changes nothing.
            if (!it.startsWith(prefix)) {
                etInput.setText(prefix + it)
                Selection.setSelection(etInput.text as Spannable, etInput.text?.length ?: 0)
            }
        }
    }
}
