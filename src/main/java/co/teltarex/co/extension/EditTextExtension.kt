package co.teltarex.co.extension

import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.text.method.PasswordTransformationMethod
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import co.teltarex.co.view.DecimalDigitsInputFilter

fun EditText.afterTextChanged(afterTextChanged: (String) -> Unit) {
    addTextChangedListener(object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        override fun afterTextChanged(s: Editable?) {
            afterTextChanged(s.toString())
        }
    })
}

/**
 * Replaces any earlier focus listener; the flag tells whether the field has focus.
 */
fun EditText.afterFocusChanged(afterFocusChanged: (Boolean) -> Unit) {
    setOnFocusChangeListener { _, hasFocus -> afterFocusChanged(hasFocus) }
}

val EditText.fullText: String
    get() = text.toString()

@JvmName("fullTextOf")
fun EditText.getFullText(): String = fullText

val EditText.inputTypeText: Int
    get() = InputType.TYPE_CLASS_TEXT

/**
 * Masks the text as a password; the cursor stays at the end when it toggles.
 */
var EditText.isSecured: Boolean
    get() = transformationMethod is PasswordTransformationMethod
    set(value) {
        transformationMethod = if (value) PasswordTransformationMethod.getInstance() else null
        setSelection(text.length)
    }

/**
 * Runs on the keyboard's done action with the current text.
 */
fun EditText.onDone(onDone: (String) -> Unit) {
    setOnEditorActionListener { _, actionId, _ ->
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            onDone(fullText)
            true
        } else false
    }
}

/**
 * A price: at most three digits before the separator and two after it.
 */
fun EditText.setInputDecimal() {
    inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
    filters = arrayOf(DecimalDigitsInputFilter(3, 2))
}

fun EditText.setInputEmail() {
    inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
}

/**
 * Six digits shown in pairs as they are typed, e.g. "12-34-56".
 */
fun EditText.setSortCode() {
    inputType = InputType.TYPE_CLASS_NUMBER
    filters = arrayOf(InputFilter.LengthFilter(8))
    afterTextChanged {
        val formatted = it.filter(Char::isDigit).chunked(2).joinToString("-")
        if (formatted != it) {
            setText(formatted)
            setSelection(formatted.length)
        }
    }
}

fun EditText.showKeyboard() {
    requestFocus()
    val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    imm.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT)
}
