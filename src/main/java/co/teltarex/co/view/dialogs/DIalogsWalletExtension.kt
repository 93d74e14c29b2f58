/*
 * Adds three informational bottom dialogs to Dialogs, each passing a fixed header and description
 * string from resources to showBottom. They differ only in which text they show.
 */
package co.teltarex.co.view.dialogs

import android.content.Context

import co.teltarex.co.R
import co.teltarex.co.extension.stringFromResId

/**
 * Uses the buy-now credit texts; the wallet variant below uses the wallet credit texts.
 */
fun Dialogs.showBuyNowCredit(context: Context) {
    showBottom(
        context,
        R.string.buy_now_payment_use_credit_dialog_header.stringFromResId(),
        R.string.buy_now_payment_use_credit_dialog_description.stringFromResId()
    )
}

fun Dialogs.showWalletCredit(context: Context) {
    showBottom(
        context,
        R.string.wallet_credit_dialog_header.stringFromResId(),
        R.string.wallet_credit_dialog_description.stringFromResId()
    )
}

fun Dialogs.showPendingTransactions(context: Context) {
    showBottom(
        context,
        R.string.wallet_balance_pending_dialog_header.stringFromResId(),
        R.string.wallet_balance_pending_dialog_description.stringFromResId()
    )
}
