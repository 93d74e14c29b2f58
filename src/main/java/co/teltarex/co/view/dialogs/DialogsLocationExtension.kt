/*
 * Asks the user about location access through a two-button dialog and reports the choice as a
 * Boolean to the caller.
 */
package co.teltarex.co.view.dialogs

import co.teltarex.co.R
import co.teltarex.co.extension.stringFromResId
import co.teltarex.co.fragment.base.BaseFragment
import co.teltarex.co.model.NamedFun

/**
 * The left button reports false and the right button reports true. Cancelable is passed as false,
 * so the buttons are the intended way out.
 */
fun
        Dialogs.showLocationDialog(fragment: BaseFragment<*, *>, onDone: (enable: Boolean) -> Unit) {
    show(
        context = fragment.context,
        header = R.string.dialog_allow_location_header.stringFromResId(),
        description = R.string.dialog_allow_location_description.stringFromResId(),
        leftButton = NamedFun(name = R.string.btn_no_thanks.stringFromResId(), func = {
            onDone(false)
        }),
        rightButton = NamedFun(name = R.string.btn_allow.stringFromResId(), func = {
            onDone(true)
        }),
        cancelable = false
    )
}
