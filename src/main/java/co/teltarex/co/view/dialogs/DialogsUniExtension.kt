/*
 * Builds student-related dialogs: a year-of-study picker, a yes/no student question and a
 * single-button notice. Each one forwards the user's choice to the caller's callbacks.
 */
package co.teltarex.co.view.dialogs

import android.content.Context
import co.teltarex.co.R
import co.teltarex.co.extension.stringFromResId
import co.teltarex.co.model.NamedFun
import co.teltarex.co.model.University.YearOfStudy

fun Dialogs.showYearOfStudy(
    context: Context,
    selected: YearOfStudy?,
    onSelected: (YearOfStudy) -> Unit
) {
    // The list is rotated left by one. For example, enum order A, B, C becomes B, C, A.
    val list = YearOfStudy.values()
        .toMutableList()
    // The first entry is moved to the end of the list
    list.add(list.removeAt(0))
    // The current selection is passed through so it can be marked, and the chosen value goes
    // straight to onSelected.
    showBottom(
            context = context,
            header = "",
            description = "",
            singleSelectionData = list,
            selectedData = selected,
            onSelected = onSelected
        )
}

/**
 * The left button is No and the right button is Yes. No cancelable value is passed here, so the
 * default of show applies.
 */
fun Dialogs.showAreYouStudent(
    context: Context,
    onNo: () -> Unit,
    onYes: () -> Unit
) {
    show(
        context = context,
        header = R.string.login_are_you_student_header.stringFromResId(),
        description = R.string.login_are_you_student_description
            .stringFromResId(),
        leftButton = NamedFun(name = R.string.no.stringFromResId(), func = {
            onNo()
        }),
        rightButton = NamedFun(name = R.string.yes.stringFromResId(), func = {
            onYes()
        })
    )
}

/**
 * There is one full-width confirm button, and the dialog is passed as not cancelable.
 */
fun Dialogs.showDeprecatedUniSignedIn(context: Context, onConfirm: () -> Unit) {
    show(
        context = context,
        header = R.string.deprecated_uni_signed_in_dialog_header.stringFromResId(),
        description = R.string.deprecated_uni_signed_in_dialog_description
            .stringFromResId(),
        fullButton = NamedFun(name = R.string.deprecated_uni_signed_in_dialog_confirm.stringFromResId(), func = {
            onConfirm()
        }),
        cancelable = false
    )
}
