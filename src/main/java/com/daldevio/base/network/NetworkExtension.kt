/*
 * Reports whether the device has internet, either once or as a flow of NetworkConnectionState
 * values. The flow registers a callback made by NetworkCallback, then sends the current state, and
 * unregisters the callback when collection ends. The callback keeps its own set of networks, so
 * losing one network reports Offline only when none remain.
 */
package com.daldevio.base.network

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.callbackFlow

fun Context.getCurrentConnectivityState(): NetworkConnectionState {
    val connectivityManager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    return getCurrentConnectivityState(connectivityManager)
}


/**
 * True only for non-null capabilities that have the internet capability and have also been
 * validated; null gives false.
 */
fun NetworkCapabilities?.isNetworkCapabilitiesValid(): Boolean {
    return this != null && this.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) &&
            this.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
}

fun Context.observeConnectivityAsFlow() = callbackFlow {
    val connectivityManager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    val callback = NetworkCallback { connectionState -> trySend(connectionState) }
    val networkRequest = NetworkRequest.Builder()
        .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        .build()
    connectivityManager.registerNetworkCallback(networkRequest, callback)
    // Set current state
    val currentState = getCurrentConnectivityState(connectivityManager)
    // The callback is registered before this snapshot is sent, so a change that happens between
    // the two steps is still delivered.
    trySend(currentState)
    // Remove callback when not used
    awaitClose {
        connectivityManager.unregisterNetworkCallback(callback)
    }
}

@Suppress("DEPRECATION")
private fun getCurrentConnectivityState(
    connectivityManager: ConnectivityManager
): NetworkConnectionState {
    // Online if any network reports the internet capability. A network with null capabilities
    // counts as not connected, and validation is not checked here.
    val connected = connectivityManager.allNetworks.any { network ->
            connectivityManager.getNetworkCapabilities(network)
                ?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            ?: false
            }
    return if (connected) {
        NetworkConnectionState.Online
    }else{
        NetworkConnectionState.Offline
    }
}

fun NetworkCallback(callback: (NetworkConnectionState)-> Unit):
        ConnectivityManager.NetworkCallback
{
    return object : ConnectivityManager.NetworkCallback() {
        private val networks = mutableSetOf<Network>()
        override fun onAvailable(network: Network) {
            networks.add(network)
            callback(NetworkConnectionState.Online)
        }
        /**
         * Example: Wi-Fi and cellular are both available; losing Wi-Fi leaves one entry, so Online
         * is sent again, and losing cellular then empties the set and sends Offline.
         */
        override fun onLost(network: Network) {
            networks.remove(network)
            callback(
                if (networks.isEmpty()) NetworkConnectionState.Offline
                else NetworkConnectionState.Online
            )
        }
    }

}
