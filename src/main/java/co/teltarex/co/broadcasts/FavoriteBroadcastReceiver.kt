/*
 * Reads an item id and a favourite flag from an intent's extras under ITEM_ID and FAVOURITE, then
 * hands both to onReceived.
 */
package co.teltarex.co.broadcasts

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class FavoriteBroadcastReceiver(private var onReceived: (itemId: String, favourite: Boolean) -> Unit) : BroadcastReceiver() {

    companion object {
        const val NAME = "co.teltarex.co.broadcasts.FavoriteBroadcastReceiver"

        const val ITEM_ID = "itemId"
        const val FAVOURITE = "favourite"
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        val itemId = intent?.getStringExtra(ITEM_ID)
        // This is null only when the intent is null, because getBooleanExtra defaults to false. A
        // missing itemId drops the broadcast silently.
        val favourite = intent?.getBooleanExtra(FAVOURITE, false)

        if (itemId != null && favourite != null)
            onReceived(itemId, favourite)
    }

}
