/*
 * Holds one error event for a batched upload: its event type, numeric error code, the error's
 * description and the time the information was synthesized.
 */
package com.daldevio.rest.services.cardiffusersetup

import com.google.gson.annotations.SerializedName

data class CarErrorBatchedEventRequestEntity(
    @field:SerializedName("eventType")
    val eventType: String,
    @field:SerializedName("errorCode")
    val errorCode: Int,
    @field:SerializedName("errorDescription")
    val errorDescription: String,
    @field:SerializedName("informationSynthesizedTime")
    val informationSynthesizedTime: Long,
): BatchEventRequestEntity()
