/*
 * Enumerates four states for a network connectivity status bar: online, offline, hidden and
 * initial.
 */
package com.daldevio.designsystem.components

enum class NetworkConnectivityStatusBarState {
    SHOW_ONLINE_STATUS,
    SHOW_OFFLINE_STATUS,
    HIDE_STATUS,
    INITIAL
}
