/*
 * Carries a car diffuser rename event as a BatchEventRequestEntity, holding the device name and
 * display name as separate JSON keys.
 */
package com.daldevio.rest.services.cardiffusersetup

import com.google.gson.annotations.SerializedName

data class UpdateCarDiffuserNameRequestEntity(

    @field:SerializedName("eventType")
    val eventType: String,

    @field:SerializedName("deviceName")
    val deviceName: String,

    @field:SerializedName("deviceDisplayName")
    val deviceDisplayName: String,

    @field:SerializedName("informationSynthesizedTime")
    val informationSynthesizedTime: Long

) : BatchEventRequestEntity()
