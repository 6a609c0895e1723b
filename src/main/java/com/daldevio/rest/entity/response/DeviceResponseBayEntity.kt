package com.daldevio.rest.entity.response

import unnamed.hba

/**
 * Every field except isSmartVial defaults to null; isSmartVial defaults to false, so an absent
 * flag and false look the same.
 */
data class DeviceResponseBayEntity(

    @hba("wearingTime")
    val wearingTime: Long? = null,

    @hba("code")
    val code: String? = null,

    @hba("smartscentUid")
    val smartscentUid: String? = null,

    @hba("id")
    val id: Long? = null,

    @hba("error")
    val error: String? = null,

    @hba("activeAt")
    val activeAt: Long? = null,

    @hba("isSmartVial")
    val isSmartVial: Boolean = false,

    @hba("vialId")
    val vialId: String? = null,
)
