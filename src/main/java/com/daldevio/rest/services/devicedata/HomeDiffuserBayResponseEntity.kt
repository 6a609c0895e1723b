package com.daldevio.rest.services.devicedata

import com.daldevio.rest.services.fragrance.DiffuserFragranceResponseEntity
import unnamed.rdf

/**
 * Only isSmartVial defaults to a non-null value (false); every other field defaults to null. Keys
 * lowFragrance and msg differ from their property names.
 */
data class HomeDiffuserBayResponseEntity(
    @field:rdf("wearingTime") val wearingTime: Long? = null,
    @field:rdf("code") val code: String? = null,
    @field:rdf("id") val id: Long? = null,
    @field:rdf("error") val error: String? = null,
    @field:rdf("activeAt") val activeAt: Long? = null,
    @field:rdf("isSmartVial") val isSmartVial: Boolean = false,
    @field:rdf("vialId") val vialId: String? = null,
    @field:rdf("fragrance") val fragrance: DiffuserFragranceResponseEntity? = null,
    @field:rdf("lowFragrance") val isFragranceLow: Boolean? = null,
    @field:rdf("msg") val infoMessage: String? = null
)
