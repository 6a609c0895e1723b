package com.daldevio.rest.services.cardiffusersetup

import com.google.gson.annotations.SerializedName

/**
 * deviceVersion defaults to "1", so callers may omit it. The cartridge id and the serial id are the
 * nullable fields.
 */
data class OnboardCarDiffuserRequestEntity(

    @field:SerializedName("deviceVer")
    val deviceVersion: String = "1",

    @field:SerializedName("firmwareVersion")
    val firmwareVersion: String,

    @field:SerializedName("hardwareVersion")
    val hardwareVersion: String,

    @field:SerializedName("deviceName")
    val deviceName: String,

    @field:SerializedName("informationSynthesizedTime")
    val infoSynthesizedTime: Long,

    @field:SerializedName("fragranceWeartime")
    val fragranceWeartime: Long,

    @field:SerializedName("fragranceCode")
    val fragranceCode: String,

    @field:SerializedName("refillId")
    val fragranceCartridgeId: String?,

    @field:SerializedName("serialId")
    val serialId: String?

)
