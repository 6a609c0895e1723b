package com.daldevio.rest.services.cardiffusersetup

import unnamed.JsonField

/**
 * Only refillId is nullable; every other field must be supplied on construction.
 */
data class UpdateCarDiffuserDataRequestEntity(
    @JsonField("eventType")
    val eventType: String,
    @JsonField("refillId")
    val refillId: String?,
    @JsonField("fragranceWeartime")
    val fragranceWeartime: Long,
    @JsonField("batteryRemaining")
    val batteryRemaining: Int,
    @JsonField("informationSynthesizedTime")
    val informationSynthesizedTime: Long,
): BatchEventRequestEntity()
