/*
 * Holds one accelerometer-settings event for a batched upload; Gson writes the sensitivity
 * property under the JSON key wakeUpSensitivity, so renaming the property keeps the wire name.
 */
package com.daldevio.rest.services.cardiffusersetup

import com.google.gson.annotations.SerializedName

data class AccelerometerSettingsChangedBatchedEventRequestEntity(
    @field:SerializedName("eventType")
    val eventType: String,
    @field:SerializedName("wakeUpSensitivity")
    val sensitivity: Int,
    @field:SerializedName("automaticModeEnabled")
    val automaticModeEnabled: Boolean,
    @field:SerializedName("informationSynthesizedTime")
    val informationSynthesizedTime: Long,
): BatchEventRequestEntity()
