/*
 * Serializable pairing of a device id with its schedule scroll position.
 */
package com.daldevio.base.entities

import kotlinx.serialization.Serializable

@Serializable
data class DeviceScheduleScroll(
    val deviceId: String,
    val scrollPosition: Float,
)
