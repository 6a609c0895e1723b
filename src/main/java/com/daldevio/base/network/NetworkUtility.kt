/*
 * Singleton that answers one-off connectivity questions through the injected application context.
 * The manager is resolved lazily on first use, so Koin must hold a Context by then.
 */
package com.daldevio.base.network

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

object NetworkUtility: KoinComponent {
    private val appContext: Context by inject()

    private val connectivityManager by lazy {
        appContext.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
    }

    fun isOnline(): Boolean {
        val activeNetworkInfo: NetworkInfo? = connectivityManager?.activeNetworkInfo
        return activeNetworkInfo != null && activeNetworkInfo.isAvailable && activeNetworkInfo.isConnected
    }

    fun getType(): Int {
        // Returns -1 when there is no manager or no active network.
        return connectivityManager?.activeNetworkInfo?.type ?: -1
    }

    fun isNetworkConnected(): Boolean {
        // A missing manager or active network gives null capabilities, which
        // isNetworkCapabilitiesValid reports as false.
        val network =  if(connectivityManager != null) connectivityManager?.getNetworkCapabilities(connectivityManager?.activeNetwork) else null
        return network.isNetworkCapabilitiesValid()
    }

}
