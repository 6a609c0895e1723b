package com.daldevio.rest.services.cardiffusersetup

import unnamed.JsonField

/**
 * Every field defaults to null, so partial replies still construct; check each value before use.
 */
data class CarDiffuserOTAResponseEntity(
    @JsonField("patch")
    val patch: Int? = null,
    @JsonField("minor")
    val minor: Int? = null,
    @JsonField("major")
    val major: Int? = null,
    @JsonField("size")
    val size: Int? = null,
    @JsonField("host")
    val host: String? = null,
    @JsonField("interval")
    val interval: Int? = null,
    @JsonField("version")
    val version: Int? = null,
    @JsonField("file")
    val file: String? = null,
)
