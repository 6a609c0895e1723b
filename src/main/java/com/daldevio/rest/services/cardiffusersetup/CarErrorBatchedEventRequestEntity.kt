package com.daldevio.rest.services.cardiffusersetup

import unnamed.rdf

/**
 * Error event pairing a numeric errorCode with a non-null errorDescription string.
 */
data class CarErrorBatchedEventRequestEntity(
    @field:rdf("eventType")
    val eventType: String,
    @field:rdf("errorCode")
    val errorCode: Int,
    @field:rdf("errorDescription")
    val errorDescription: String,
    @field:rdf("informationSynthesizedTime")
    val informationSynthesizedTime: Long,
): BatchEventRequestEntity()
