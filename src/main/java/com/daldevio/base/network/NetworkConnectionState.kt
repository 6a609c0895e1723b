/*
 * Two-state connectivity value, Online or Offline, whose toString gives the plain name.
 */
package com.daldevio.base.network

sealed interface NetworkConnectionState {
    data object Online: NetworkConnectionState {
        override fun toString(): String = "Online"
    }
    data object Offline: NetworkConnectionState {
        override fun toString(): String = "Offline"
    }
}
