/*
 * Gson-mapped batch event carrying a refill ID, fragrance wear time, remaining battery and a
 * synthesized-information timestamp.
 */
package com.daldevio.rest.services.cardiffusersetup

import com.google.gson.annotations.SerializedName

/**
 * Only refillId is nullable; under Gson's default settings a null refill ID is left out of the
 * JSON.
 */
data class UpdateCarDiffuserDataRequestEntity(
    @SerializedName("eventType")
    val eventType: String,
    @SerializedName("refillId")
    val refillId: String?,
    @SerializedName("fragranceWeartime")
    val fragranceWeartime: Long,
    @SerializedName("batteryRemaining")
    val batteryRemaining: Int,
    @SerializedName("informationSynthesizedTime")
    val informationSynthesizedTime: Long,
): BatchEventRequestEntity()
