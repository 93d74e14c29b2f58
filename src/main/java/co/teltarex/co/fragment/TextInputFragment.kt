/*
 * Provides a base screen whose layout holds one TextInputConfirmView with id vTextInput. Each
 * protected setter looks that view up again and forwards its arguments unchanged. All setters
 * dereference view!!, so they must only be called after the fragment's view has been created.
 */
package co.teltarex.co.fragment

import co.teltarex.co.R
import co.teltarex.co.fragment.base.BaseFragment
import co.teltarex.co.fragment.base.INavigable
import co.teltarex.co.view.TextInputConfirmView

abstract class TextInputFragment<TNavigable : INavigable, TParam> : BaseFragment<TNavigable, TParam>() {

    override val layoutResourceId: Int
        get() = R.layout.fragment_text_input

    /**
     * By default, text is valid only if it is non-blank after trimming; for example, "  " fails
     * and " a " passes. Pass a custom lambda to allow empty input or to add rules.
     */
    protected fun setInput(text: String, hint: String = "", type: Int? = null,
                           textValidationAction: ((String) -> Boolean) = { it.trim().isNotEmpty() }) {
        val vInput = view!!.findViewById<TextInputConfirmView>(R.id.vTextInput)
        vInput.setInput(text, hint, type, textValidationAction)
    }

    protected fun setDescription(description: String, textColor: Int? = null, onClick: (() -> Unit)? = null) {
        val vInput = view!!.findViewById<TextInputConfirmView>(R.id.vTextInput)
        vInput.setDescription(description, textColor, onClick)
    }

    /**
     * onConfirm receives the entered text as a String.
     */
    protected fun setConfirm(text: String, full: Boolean = false, onConfirm: (String) -> Unit) {
        val vInput = view!!.findViewById<TextInputConfirmView>(R.id.vTextInput)
        vInput.setConfirm(text, full, onConfirm)
    }

    protected fun setMaxLength(maxLength: Int) {
        val vInput = view!!.findViewById<TextInputConfirmView>(R.id.vTextInput)
        vInput.setMaxLength(maxLength)
    }

    /**
     * Calling with no argument enables new lines; passing false is also forwarded to the view.
     */
    protected fun setMultiline(allowNewLine: Boolean = true) {
        val vInput = view!!.findViewById<TextInputConfirmView>(R.id.vTextInput)
        vInput.setMultiline(allowNewLine)
    }

    protected fun setPrefix(prefix: String) {
        val vInput = view!!.findViewById<TextInputConfirmView>(R.id.vTextInput)
        vInput.setPrefix(prefix)
    }
}
