package com.daldevio.rest.services.cardiffusersetup

import unnamed.JsonKey

/**
 * ledBrightness is an Int, while fanIntensity in the sibling events is a String.
 */
data class LedBrightnessChangedBatchedEventRequestEntity(
    @JsonKey("eventType") val eventType: String,
    @JsonKey("ledBrightness") val ledBrightness: Int,
    @JsonKey("informationSynthesizedTime") val informationSynthesizedTime: Long
) : BatchEventRequestEntity()
