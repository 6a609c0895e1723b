/*
 * Places where a schedule button can be tapped; ScheduleButtonClicked sends serializedName as
 * "place".
 */
package com.daldevio.base.analytics

enum class ScheduleButtonPlace(val serializedName: String) {
    DEVICE_LIST("device list"),
    DEVICE_SETTINGS("device settings"),
    DEVICE_CONTROL("device control")
}
