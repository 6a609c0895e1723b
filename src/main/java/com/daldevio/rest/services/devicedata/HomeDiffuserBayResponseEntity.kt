/*
 * Holds one diffuser bay as Gson reads it from JSON, with the nested fragrance parsed through its
 * own response type.
 */
package com.daldevio.rest.services.devicedata

import com.daldevio.rest.services.fragrance.DiffuserFragranceResponseEntity
import com.google.gson.annotations.SerializedName

/**
 * Every property has a default, so a key missing from the JSON leaves null, or false for
 * isSmartVial. The keys lowFragrance and msg fill isFragranceLow and infoMessage.
 */
data class HomeDiffuserBayResponseEntity(
    @field:SerializedName("wearingTime") val wearingTime: Long? = null,
    @field:SerializedName("code") val code: String? = null,
    @field:SerializedName("id") val id: Long? = null,
    @field:SerializedName("error") val error: String? = null,
    @field:SerializedName("activeAt") val activeAt: Long? = null,
    @field:SerializedName("isSmartVial") val isSmartVial: Boolean = false,
    @field:SerializedName("vialId") val vialId: String? = null,
    @field:SerializedName("fragrance") val fragrance: DiffuserFragranceResponseEntity? = null,
    @field:SerializedName("lowFragrance") val isFragranceLow: Boolean? = null,
    @field:SerializedName("msg") val infoMessage: String? = null
)
