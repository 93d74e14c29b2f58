/*
 * Opens the mark-as-sold confirmation dialog. Confirm leads to MarkAsSoldConfirmAction, which
 * starts MarkAsSoldAction as an async task, whose reply runs FinishAndReloadAction; cancel does
 * nothing.
 */
package co.teltarex.co.fragment.item

import android.view.View

import co.teltarex.co.R
import co.teltarex.co.extension.stringFromResId
import co.teltarex.co.model.NamedFun
import co.teltarex.co.view.dialogs.Dialogs

class MarkAsSoldClickListener(val fragment: ItemDetailFragment) : View.OnClickListener {

    override fun onClick(view: View?) {
        val rightFun = NamedFun(R.string.confirm.stringFromResId(), MarkAsSoldConfirmAction(this))
        val leftFun = NamedFun(R.string.cancel.stringFromResId(), NoOpAction)
        // Cancel goes in the left slot, confirm in the right.
        Dialogs.show(fragment.requireContext(), R.string.mark_as_sold.stringFromResId(), R.string.item_detail_dialog_mark_as_sold_hint.stringFromResId(), leftFun, rightFun)
    }
}
