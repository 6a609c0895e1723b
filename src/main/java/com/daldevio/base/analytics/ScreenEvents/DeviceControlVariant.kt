/*
 * Lists two device control variants, each carrying a lowercase text label in its variant field.
 */
package com.daldevio.base.analytics.ScreenEvents

enum class DeviceControlVariant(val variant: String) {
    LEGACY_DEVICE_CONTROL("legacy device control"),
    V4_DEVICE_CONTROL("v4 device control"),
}
