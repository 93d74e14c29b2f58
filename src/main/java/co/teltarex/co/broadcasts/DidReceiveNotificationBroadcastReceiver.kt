/*
 * Receiver that calls onReceived on each delivery without reading the intent. createIntent sets
 * only the NAME action, so filters must match that action string.
 */
package co.teltarex.co.broadcasts

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class DidReceiveNotificationBroadcastReceiver(private val onReceived: () -> Unit) : BroadcastReceiver() {
    companion object {
        const val NAME = "co.teltarex.co.broadcasts.DidReceiveNotificationBroadcastReceiver"

        fun createIntent(): Intent {
            return Intent().apply {
                action = NAME
            }
        }
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        onReceived()
    }
}
