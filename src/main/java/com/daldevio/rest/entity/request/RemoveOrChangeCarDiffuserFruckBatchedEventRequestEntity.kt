/*
 * Describes one batched event with its type, an optional fragrance code and two Long values, each
 * mapped by Gson to the JSON key in its annotation.
 */
package com.daldevio.rest.entity.request

import unnamed.fba
import com.google.gson.annotations.SerializedName

data class RemoveOrChangeCarDiffuserFruckBatchedEventRequestEntity(
    @field:SerializedName("eventType")
    val eventType: String,
    @field:fba
    @field:SerializedName("fragranceCode")
    val fragranceCode: String?,
    @field:SerializedName("fragranceWeartime")
    val fragranceWeartime: Long,
    @field:SerializedName("informationSynthesizedTime")
    val informationSynthesizedTime: Long
)
