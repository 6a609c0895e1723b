package com.daldevio.rest.services.cardiffusersetup

import unnamed.rdf

/**
 * Battery event whose only payload beyond type and time is batteryRemaining.
 */
data class BatteryBatchedEventRequestEntity(
    @field:rdf("eventType")
    val eventType: String,
    @field:rdf("batteryRemaining")
    val batteryRemaining: Int,
    @field:rdf("informationSynthesizedTime")
    val informationSynthesizedTime: Long,
): BatchEventRequestEntity()
