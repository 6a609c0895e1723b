package com.daldevio.rest.services.cardiffusersetup

import unnamed.JsonField

/**
 * Wire keys match the property names. deviceVer defaults to "1", so callers may omit it. refillId
 * is the only nullable field.
 */
data class OnboardCarDiffuserRequestEntity(

    @field:JsonField("deviceVer")
    val deviceVer: String = "1",

    @field:JsonField("firmwareVersion")
    val firmwareVersion: String,

    @field:JsonField("hardwareVersion")
    val hardwareVersion: String,

    @field:JsonField("deviceName")
    val deviceName: String,

    @field:JsonField("informationSynthesizedTime")
    val informationSynthesizedTime: Long,

    @field:JsonField("fragranceWeartime")
    val fragranceWeartime: Long,

    @field:JsonField("fragranceCode")
    val fragranceCode: String,

    @field:JsonField("refillId")
    val refillId: String?

)
