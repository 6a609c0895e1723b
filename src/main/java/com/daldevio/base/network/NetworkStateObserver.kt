/*
 * Publishes the device's online status as an Rx stream of booleans. The subject is seeded from
 * NetworkUtility.isOnline(), and the constructor registers one of two listeners that push into it:
 * a connectivity broadcast receiver below API 24, or a default-network callback from API 24 on.
 * Subscribers get the latest value at once, then only changes.
 */
package com.daldevio.base.network

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.os.Build
import androidx.annotation.RequiresApi
import com.daldevio.base.logging.Domain
import com.daldevio.base.logging.Loggable
import com.daldevio.base.logging.d
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.subjects.BehaviorSubject
import timber.log.Timber as Logger

class NetworkStateObserver(
    context: Context) : Loggable {

    override val domain = Domain.BASE
    override val fileName = "NetworkStateObserver"

    /**
     * BehaviorSubject replays the latest value to new subscribers; the seed needs Koin to already
     * supply NetworkUtility's context.
     */
    private val networkStateSubject: BehaviorSubject<Boolean> = BehaviorSubject.createDefault(NetworkUtility.isOnline())

    init {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The application context is used, so the registration does not keep a passed-in
            // activity alive.
            setupNetworkStateObservingApi24(context.applicationContext)
        } else {
            setupNetworkStateObservingApi23(context.applicationContext)
        }
    }

    private fun setupNetworkStateObservingApi23(context: Context) {
        context.registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent?) {
                // The intent is not read; the status is queried again on every broadcast.
                val isOnline = NetworkUtility.isOnline()
                Logger.d(this@NetworkStateObserver, "Network connectivity change. Online? $isOnline")
                networkStateSubject.onNext(isOnline)
            }
        }, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
    }

    @RequiresApi(Build.VERSION_CODES.N)
    private fun setupNetworkStateObservingApi24(context: Context) {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        connectivityManager
            .registerDefaultNetworkCallback(object : ConnectivityManager.NetworkCallback() {

                override fun onCapabilitiesChanged(network: Network, networkCapabilities: NetworkCapabilities) {
                    // Only the internet capability is checked, not validation, so an unvalidated
                    // network still counts as online.
                    val isOnline = networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                    Logger.d(this@NetworkStateObserver, "Network connectivity change. Online? $isOnline")
                    networkStateSubject.onNext(isOnline)
                }

                override fun onLost(network: Network) {
                    Logger.d(this@NetworkStateObserver, "Network connectivity change. Online? false")
                    // A later onCapabilitiesChanged for a new default network sets the value back
                    // to true.
                    networkStateSubject.onNext(false)
                }

            })
    }

    fun observeNetworkConnectionState(): Observable<Boolean> {
        // Example: if the subject receives true, true, false, subscribers see true, false.
        return networkStateSubject.distinctUntilChanged()
    }

    companion object {
        const val OBSERVE_NETWORK_CALL_TYPE = "com.daldevio.android.call_type.observe_network"
    }
}
