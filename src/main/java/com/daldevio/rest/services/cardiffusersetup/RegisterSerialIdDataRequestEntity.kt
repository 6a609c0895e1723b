/*
 * Gson-mapped batch event that registers a serial ID under an event type, with a
 * synthesized-information time stored as a Long.
 */
package com.daldevio.rest.services.cardiffusersetup

import com.google.gson.annotations.SerializedName

data class RegisterSerialIdDataRequestEntity(
    @SerializedName("eventType")
    val eventType: String,
    @SerializedName("serialId")
    val serialId: String,
    @SerializedName("informationSynthesizedTime")
    val informationSynthesizedTime: Long,
): BatchEventRequestEntity()
