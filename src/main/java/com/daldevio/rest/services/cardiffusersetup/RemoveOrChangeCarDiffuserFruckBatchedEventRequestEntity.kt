package com.daldevio.rest.services.cardiffusersetup

import unnamed.SerializeNull
import unnamed.JsonField

data class RemoveOrChangeCarDiffuserFruckBatchedEventRequestEntity(

    @field:JsonField("eventType")
    val eventType: String,

    @field:SerializeNull
    @field:JsonField("fragranceCode")
    val fragranceCode: String?,

    @field:JsonField("fragranceWeartime")
    val fragranceWeartime: Long,

    @field:JsonField("informationSynthesizedTime")
    val informationSynthesizedTime: Long,

    @field:JsonField("refillId")
    val refillId: String?
) : BatchEventRequestEntity()
