package com.daldevio.rest.services.cardiffusersetup

import com.daldevio.rest.exception.RequestError
import com.daldevio.rest.services.devicedata.CarDiffuserResponseEntity

import unnamed.rdf

/**
 * Both fields default to null, so either may be absent; it also implements RequestError.
 */
data class CarBatchedEventsResponseEntity(
    @field:rdf("message")
    val message: String? = null,

    @field:rdf("device")
    val carDiffuser: CarDiffuserResponseEntity? = null
): RequestError
