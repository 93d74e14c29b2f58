/*
 * Handles the delete-or-report button. If the item is marked as the user's own, it shows a delete
 * confirmation dialog, whose confirm runs DeleteItemRightAction and then DeleteItemAction as an
 * async task. Otherwise it passes control to the navigable's report flow.
 */
package co.teltarex.co.fragment.item

import android.view.View

import co.teltarex.co.R
import co.teltarex.co.extension.stringFromResId
import co.teltarex.co.model.NamedFun
import co.teltarex.co.view.dialogs.Dialogs

class OnDeleteOrReportClickListener(val fragment: ItemDetailFragment) : View.OnClickListener {

    override fun onClick(view: View?) {

        if (fragment.item.isMine) {

            val rightFun = NamedFun(R.string.delete.stringFromResId(), DeleteItemRightAction(this))
            val leftFun = NamedFun(R.string.cancel.stringFromResId(), CancelAction)
            Dialogs.show(fragment.requireContext(), R.string.item_detail_dialog_delete_item_header.stringFromResId(), R.string.item_detail_dialog_delete_hint.stringFromResId(), leftFun, rightFun)
        } else {
            // The report path uses the item id from param, which must be set here or the !!
            // throws.
            fragment.navigable.itemDetailFragmentOnReportItem(fragment, fragment.param!!.itemId)
        }
    }
}
