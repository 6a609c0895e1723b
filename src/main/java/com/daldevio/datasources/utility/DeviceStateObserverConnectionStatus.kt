/*
 * Connection states of a device observer; only TIMED_OUT and FAILED count as disconnected.
 */
package com.daldevio.datasources.utility

enum class DeviceStateObserverConnectionStatus {
    CONNECTED,
    CONNECTING,
    RECONNECTING,
    TIMED_OUT,
    FAILED,;

    val isDisconnected: Boolean
        get() = this == TIMED_OUT || this == FAILED
}
