/*
 * Holds one bay's state as Gson reads it from JSON, including a nested fragrance object and a
 * message text.
 */
package com.daldevio.rest.services.devicedata

import com.daldevio.rest.services.fragrance.DiffuserFragranceResponseEntity

import com.google.gson.annotations.SerializedName

/**
 * Every property is nullable and defaults to null, so a key missing from the response leaves its
 * property null; isFragranceLow reads "lowFragrance" and infoMessage reads "msg".
 */
data class CarDiffuserBayResponseEntity(
    @field:SerializedName("wearingTime")
    val wearingTime: Long? = null,
    @field:SerializedName("code")
    val code: String? = null,
    @field:SerializedName("activeAt")
    val activeAt: Long? = null,
    @field:SerializedName("fanIntensity")
    val fanIntensity: String? = null,
    @field:SerializedName("lowFragrance")
    val isFragranceLow: Boolean? = null,
    @field:SerializedName("fragrance")
    val fragrance: DiffuserFragranceResponseEntity? = null,
    @field:SerializedName("msg")
    val infoMessage: String? = null
)
