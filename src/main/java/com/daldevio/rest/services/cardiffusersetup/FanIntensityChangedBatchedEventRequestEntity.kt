package com.daldevio.rest.services.cardiffusersetup

import unnamed.JsonKey

/**
 * Carries only the new intensity and its time. Here fanIntensity is a String.
 */
data class FanIntensityChangedBatchedEventRequestEntity(
    @JsonKey("eventType") val eventType: String,
    @JsonKey("fanIntensity") val fanIntensity: String,
    @JsonKey("informationSynthesizedTime") val informationSynthesizedTime: Long
) : BatchEventRequestEntity()
