package com.daldevio.rest.entity.request

import unnamed.FieldName

/**
 * No defaults or nullables, so callers must supply all four strings.
 */
data class OnboardBeginRequestEntity(
    @FieldName("fwVersion") val fwVersion: String,
    @FieldName("hwVersion") val hwVersion: String,
    @FieldName("ssid") val ssid: String,
    @FieldName("account") val account: String
)
