package com.daldevio.rest.services.cardiffusersetup

import unnamed.JsonField

/**
 * JSON keys match property names; eventType is an unchecked free string.
 */
data class RegisterSerialIdDataRequestEntity(
    @JsonField("eventType")
    val eventType: String,
    @JsonField("serialId")
    val serialId: String,
    @JsonField("informationSynthesizedTime")
    val informationSynthesizedTime: Long,
): BatchEventRequestEntity()
