package com.daldevio.rest.entity.response

import unnamed.hba

/**
 * All fields default to null, so an unset intensity is null, not zero.
 */
data class DeviceResponseDefaultsEntity(

    @hba("nightlight")
    val nightlight: DeviceResponseNightlightEntity? = null,

    @hba("bay")
    val bay: Int? = null,

    @hba("bay1Intensity")
    val bay1Intensity: Int? = null,

    @hba("bay2Intensity")
    val bay2Intensity: Int? = null,


)
