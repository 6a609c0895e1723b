/*
 * Granted or denied permission outcome; getState maps true to GRANTED and false to DENIED.
 */
package com.daldevio.base.analytics

enum class PermissionState {
    GRANTED, DENIED;

    companion object {
        fun getState(isGranted: Boolean): PermissionState {
            return if (isGranted) GRANTED else DENIED
        }
    }
}
