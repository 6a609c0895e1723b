package com.daldevio.rest.services.devicedata

import unnamed.rdf

/**
 * Every field defaults to null except isSmartVial, which defaults to false, so a bare bay reads as
 * not smart.
 */
data class DeviceResponseBayEntity (
    @field:rdf("wearingTime")
    val wearingTime: Long? = null,

    @field:rdf("code")
    val code: String? = null,

    @field:rdf("smartscentUid")
    val smartscentUid: String? = null,

    @field:rdf("id")
    val id: Long? = null,

    @field:rdf("error")
    val error: String? = null,

    @field:rdf("activeAt")
    val activeAt: Long? = null,

    @field:rdf("isSmartVial")
    val isSmartVial: Boolean = false,
    @field:rdf("vialId")
    val vialId: String? = null
)
