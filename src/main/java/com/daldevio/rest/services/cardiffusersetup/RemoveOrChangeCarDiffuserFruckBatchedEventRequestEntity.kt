/*
 * Carries one remove-or-change car diffuser event as a BatchEventRequestEntity, with times held as
 * Long values.
 */
package com.daldevio.rest.services.cardiffusersetup

import unnamed.SerializeAsNull
import com.google.gson.annotations.SerializedName

/**
 * fragranceCode and refillId are both nullable, but only fragranceCode carries the SerializeAsNull
 * annotation.
 */
data class RemoveOrChangeCarDiffuserFruckBatchedEventRequestEntity(

    @field:SerializedName("eventType")
    val eventType: String,

    @field:SerializeAsNull
    @field:SerializedName("fragranceCode")
    val fragranceCode: String?,

    @field:SerializedName("fragranceWeartime")
    val fragranceWeartime: Long,

    @field:SerializedName("informationSynthesizedTime")
    val informationSynthesizedTime: Long,

    @field:SerializedName("refillId")
    val refillId: String?
) : BatchEventRequestEntity()
