/*
 * Signals which alert category to refresh. createIntent stores a Type's ordinal under "type" with
 * action NAME, and onReceive converts it back into a Type for onReceived.
 */
package co.teltarex.co.broadcasts

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import co.teltarex.co.extension.toEnum

class UpdateAlertsBroadcastReceiver(private val onReceived: (type: Type) -> Unit) : BroadcastReceiver() {

    companion object {
        const val NAME = "co.teltarex.co.broadcasts.UpdateAlertsBroadcastReceiver"

        fun createIntent(type: Type): Intent {
            return Intent().apply {
                // The value is stored as an ordinal, so the sender and receiver must share the
                // same Type constant order.
                putExtra("type", type.ordinal)
                action = NAME
            }
        }
    }

    enum class Type {
        Notifications,
        Messages,
        All
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        val type = if (intent != null) {
            // A null intent, a missing extra, or an ordinal that toEnum cannot map all fall back
            // to All.
            intent.getIntExtra("type", Type.All.ordinal).toEnum(Type::class) ?: Type.All
        } else
            Type.All
        onReceived(type)
    }
}
