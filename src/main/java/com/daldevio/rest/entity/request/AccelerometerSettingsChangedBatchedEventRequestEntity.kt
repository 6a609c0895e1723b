/*
 * Immutable request body for a batched accelerometer-settings event. Gson writes sensitivity under
 * the key wakeUpSensitivity.
 */
package com.daldevio.rest.entity.request

import com.google.gson.annotations.SerializedName

data class AccelerometerSettingsChangedBatchedEventRequestEntity(
    @SerializedName("eventType") val eventType: String,
    @SerializedName("wakeUpSensitivity") val sensitivity: Int,
    @SerializedName("automaticModeEnabled") val automaticModeEnabled: Boolean,
    @SerializedName("informationSynthesizedTime") val informationSynthesizedTime: Long
)
