package com.daldevio.rest.entity.request

import unnamed.fba
import unnamed.hba

/**
 * fragranceCode is the only nullable field, and the only one also marked fba.
 */
data class RemoveOrChangeCarDiffuserFruckBatchedEventRequestEntity(
    @field:hba("eventType")
    val eventType: String,
    @field:fba
    @field:hba("fragranceCode")
    val fragranceCode: String?,
    @field:hba("fragranceWeartime")
    val fragranceWeartime: Long,
    @field:hba("informationSynthesizedTime")
    val informationSynthesizedTime: Long
)
