package com.daldevio.rest.services.devicedata

import com.daldevio.rest.services.fragrance.DiffuserFragranceResponseEntity

import unnamed.rdf

/**
 * Every field defaults to null, so readers must handle null for each; a null isFragranceLow is not
 * the same as false.
 */
data class CarDiffuserBayResponseEntity(
    @field:rdf("wearingTime")
    val wearingTime: Long? = null,
    @field:rdf("code")
    val code: String? = null,
    @field:rdf("activeAt")
    val activeAt: Long? = null,
    @field:rdf("fanIntensity")
    val fanIntensity: String? = null,
    @field:rdf("lowFragrance")
    val isFragranceLow: Boolean? = null,
    @field:rdf("fragrance")
    val fragrance: DiffuserFragranceResponseEntity? = null,
    @field:rdf("msg")
    val infoMessage: String? = null
)
