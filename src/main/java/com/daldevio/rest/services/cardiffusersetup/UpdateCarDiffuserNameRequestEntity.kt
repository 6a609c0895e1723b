package com.daldevio.rest.services.cardiffusersetup

import unnamed.JsonField

/**
 * Carries both deviceName and deviceDisplayName under separate keys. None of the fields are
 * nullable.
 */
data class UpdateCarDiffuserNameRequestEntity(

    @field:JsonField("eventType")
    val eventType: String,

    @field:JsonField("deviceName")
    val deviceName: String,

    @field:JsonField("deviceDisplayName")
    val deviceDisplayName: String,

    @field:JsonField("informationSynthesizedTime")
    val informationSynthesizedTime: Long

) : BatchEventRequestEntity()
