/*
 * Tracks whether the device has a usable connection and publishes it as a Boolean LiveData.
 * Construction first posts a one-off check from isNetworkAvailable and then registers a system
 * network callback that posts later changes to the same LiveData, so observers see the initial
 * state followed by updates. Observers are attached with observeForever, so they get values
 * regardless of any lifecycle and stay attached until removeNetworkChangedObserver is called with
 * the same instance.
 */
package co.teltarex.co.net

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.os.Build
import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

class NetworkProvider(private val context: Context) {

    /**
     * Written only through postValue, so the network callback can update it off the main thread;
     * several posts before the main thread runs collapse into the last one.
     */
    private val hasNetwork = MutableLiveData<Boolean>()

    init {
        hasNetwork.postValue(isNetworkAvailable())
        setupConnectivity()
    }

    fun isNetworkAvailable(): Boolean {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        if (connectivityManager != null) {
            // API 29 and later judge the active network's transports: only cellular, Wi-Fi or
            // Ethernet count, so a missing network or any other transport ends at the final false.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                val capabilities = connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork)
                if (capabilities == null) {
                    return false
                }
                if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                    return true
                }
                if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                    return true
                }
                if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
                    return true
                }
            } else {
                // Older releases rely on the connected flag of activeNetworkInfo; any exception is
                // logged and counts as no network.
                try {
                    val activeNetwork = connectivityManager.activeNetworkInfo
                    if (activeNetwork != null && activeNetwork.isConnected) {
                        return true
                    }
                } catch (e: Exception) {
                    Log.i(javaClass.simpleName, "e: $e")
                }
            }
        }
        return false
    }

    fun addNetworkChangedObserver(networkChangedObserver: Observer<Boolean>) {
        hasNetwork.observeForever(networkChangedObserver)
    }

    fun removeNetworkChangedObserver(networkChangedObserver: Observer<Boolean>) {
        hasNetwork.removeObserver(networkChangedObserver)
    }

    private fun setupConnectivity() {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

        connectivityManager.registerNetworkCallback(
            NetworkRequest.Builder().build(),
            ConnectionReceiver { available ->
                hasNetwork.postValue(available)
            }
        )
    }
}
