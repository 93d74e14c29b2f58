/*
 * Turns network callback events into a Boolean: true when a network becomes available, false when
 * one is lost. The default listener ignores both events.
 */
package co.teltarex.co.net

import android.net.ConnectivityManager
import android.net.Network

class ConnectionReceiver(private val connectionChanged: (Boolean) -> Unit = {})
    : ConnectivityManager.NetworkCallback() {

    override fun onAvailable(network: Network) {
        connectionChanged(true)
    }

    override fun onLost(network: Network) {
        connectionChanged(false)
    }
}
