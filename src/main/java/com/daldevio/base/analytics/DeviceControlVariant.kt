/*
 * Pairs each device-control variant with the lowercase string reported for it.
 */
package com.daldevio.base.analytics

enum class DeviceControlVariant(val variant: String) {
    LEGACY_DEVICE_CONTROL("legacy device control"),
    V4_DEVICE_CONTROL("v4 device control")
}
