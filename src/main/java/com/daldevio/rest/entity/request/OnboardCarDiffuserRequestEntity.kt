package com.daldevio.rest.entity.request

import unnamed.FieldName

/**
 * Version keys differ from OnboardBeginRequestEntity (firmwareVersion, not fwVersion); both Long
 * values have no stated unit.
 */
data class OnboardCarDiffuserRequestEntity(
    @FieldName("firmwareVersion") val firmwareVersion: String,
    @FieldName("hardwareVersion") val hardwareVersion: String,
    @FieldName("deviceName") val deviceName: String,
    @FieldName("informationSynthesizedTime") val informationSynthesizedTime: Long,
    @FieldName("fragranceWeartime") val fragranceWeartime: Long,
    @FieldName("fragranceCode") val fragranceCode: String
)
