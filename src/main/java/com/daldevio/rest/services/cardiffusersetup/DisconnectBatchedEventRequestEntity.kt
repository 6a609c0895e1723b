package com.daldevio.rest.services.cardiffusersetup

import unnamed.JsonKey

/**
 * Unlike the connect event, this one has no fanIntensity or firmwareVersion. refillId may be null.
 */
data class DisconnectBatchedEventRequestEntity(
    @JsonKey("eventType") val eventType: String,
    @JsonKey("fragranceWeartime") val fragranceWeartime: Long,
    @JsonKey("batteryRemaining") val batteryRemaining: Int,
    @JsonKey("informationSynthesizedTime") val informationSynthesizedTime: Long,
    @JsonKey("refillId") val refillId: String?
) : BatchEventRequestEntity()
