/*
 * Exposes the manager's activeNetwork property as a call, yielding null without a default network.
 */
package unnamed

import android.net.ConnectivityManager
import android.net.Network

fun ConnectivityManager.activeNetwork(): Network? = activeNetwork
