package com.daldevio.rest.services.cardiffusersetup

import com.google.gson.annotations.SerializedName

/**
 * Wire keys match the property names. deviceVer defaults to "1", so callers may omit it. refillId
 * is the only nullable field.
 */
data class OnboardCarDiffuserRequestEntity(

    @field:SerializedName("deviceVer")
    val deviceVer: String = "1",

    @field:SerializedName("firmwareVersion")
    val firmwareVersion: String,

    @field:SerializedName("hardwareVersion")
    val hardwareVersion: String,

    @field:SerializedName("deviceName")
    val deviceName: String,

    @field:SerializedName("informationSynthesizedTime")
    val informationSynthesizedTime: Long,

    @field:SerializedName("fragranceWeartime")
    val fragranceWeartime: Long,

    @field:SerializedName("fragranceCode")
    val fragranceCode: String,

    @field:SerializedName("refillId")
    val refillId: String?

)
