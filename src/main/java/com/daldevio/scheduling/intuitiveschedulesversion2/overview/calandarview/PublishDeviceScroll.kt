/*
 * Publishes a device's current vertical calendar scroll offset, converted from integer pixels to a
 * float, as a DeviceScheduleScroll event on ScheduleScrollBus.
 */
package com.daldevio.scheduling.intuitiveschedulesversion2.overview.calandarview

import androidx.compose.foundation.ScrollState

import com.daldevio.base.entities.DeviceScheduleScroll

import unnamed.ScheduleScrollBus

suspend fun publishDeviceScroll( deviceId: String, calendarViewVerticalScrollState: ScrollState ) {
    ScheduleScrollBus.publish(
        DeviceScheduleScroll(
            deviceId = deviceId,
            scrollPosition = calendarViewVerticalScrollState.value.toFloat()
        )
    )
}
