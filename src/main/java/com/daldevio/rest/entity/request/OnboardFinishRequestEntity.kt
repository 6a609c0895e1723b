/*
 * Request body that nests two BayRequestEntity values under the keys bay1 and bay2, along with
 * room name, room type and timezone strings.
 */
package com.daldevio.rest.entity.request

import com.google.gson.annotations.SerializedName

/**
 * Gson writes each bay as a nested JSON object inside the outer body rather than as a flat field.
 */
data class OnboardFinishRequestEntity(
        @SerializedName("bay1") val bay1: BayRequestEntity,
        @SerializedName("bay2") val bay2: BayRequestEntity,
        @SerializedName("roomName") val roomName: String,
        @SerializedName("roomType") val roomType: String,
        @SerializedName("timezone") val timezone: String
)
