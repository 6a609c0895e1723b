/*
 * Sends a vial code, bay number and vialId as JSON, with keys matching the property names.
 */
package com.daldevio.rest.entity.request

import com.google.gson.annotations.SerializedName

data class UpdateSmartVialRequestEntity(
    @field:SerializedName("code")
    val code: String,
    @field:SerializedName("bay")
    val bay: Int,
    @field:SerializedName("vialId")
    val vialId: String
)
