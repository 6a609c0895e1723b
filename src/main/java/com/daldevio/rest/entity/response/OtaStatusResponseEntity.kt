package com.daldevio.rest.entity.response

import unnamed.JsonField

/**
 * Only success may be null; willOta and prescribedOtaVersion must always have values.
 */
data class OtaStatusResponseEntity(
    @JsonField("success")
    val success: Boolean?,
    @JsonField("willOTA")
    val willOta: Boolean,
    @JsonField("prescribedOTAVersion")
    val prescribedOtaVersion: Int
)
