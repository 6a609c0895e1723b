/*
 * Groups measurement entries into two lists read from the JSON keys size and height.
 */
package com.daldevio.rest.services.roomprofiles

import com.google.gson.annotations.SerializedName

/**
 * Because every parameter has a default, Kotlin emits a no-arg constructor, so missing keys leave
 * empty lists.
 */
data class RoomProfileMeasurementsResponseEntity(
    @field:SerializedName("size") val size: List<RoomProfileMeasurementResponseEntity> = emptyList(),
    @field:SerializedName("height") val height: List<RoomProfileMeasurementResponseEntity> = emptyList()
)
