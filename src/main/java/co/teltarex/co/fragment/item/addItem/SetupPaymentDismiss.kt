/*
 * Clears the fragment's stored payment dialog whenever that dialog is dismissed.
 */
package co.teltarex.co.fragment.item.addItem

import android.content.DialogInterface

internal class SetupPaymentDismiss(private val click: SetupPaymentClick) : DialogInterface.OnDismissListener {
    override fun onDismiss(di: DialogInterface) {
        click.fragment.onlinePaymentDialog = null
    }

}
