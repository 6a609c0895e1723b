package com.daldevio.rest.services.cardiffusersetup

import unnamed.JsonKey

data class ConnectBatchedEventRequestEntity(
    @JsonKey("eventType") val eventType: String,
    @JsonKey("fanIntensity") val fanIntensity: String,
    @JsonKey("firmwareVersion") val firmwareVersion: String,
    @JsonKey("fragranceWeartime") val fragranceWeartime: Long,
    @JsonKey("batteryRemaining") val batteryRemaining: Int,
    @JsonKey("informationSynthesizedTime") val informationSynthesizedTime: Long,
    @JsonKey("refillId") val refillId: String?
) : BatchEventRequestEntity()
