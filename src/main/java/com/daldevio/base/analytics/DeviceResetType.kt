/*
 * Lists reset kinds, each with the lowercase name that DeviceReset sends as "type".
 */
package com.daldevio.base.analytics

enum class DeviceResetType(val serializedName: String) {
    FACTORY_RESET("factory reset"),
    SOFT_RESET("soft reset"),
    WIFI_RESET("wifi reset")
}
