package com.daldevio.rest.services.cardiffusersetup

import unnamed.rdf

/**
 * One batched event; its rdf key wakeUpSensitivity differs from the property name sensitivity.
 */
data class AccelerometerSettingsChangedBatchedEventRequestEntity(
    @field:rdf("eventType")
    val eventType: String,
    @field:rdf("wakeUpSensitivity")
    val sensitivity: Int,
    @field:rdf("automaticModeEnabled")
    val automaticModeEnabled: Boolean,
    @field:rdf("informationSynthesizedTime")
    val informationSynthesizedTime: Long,
): BatchEventRequestEntity()
