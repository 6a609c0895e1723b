/*
 * Request body linking a code string and a vialId string to an integer bay. All three fields are
 * non-null.
 */
package com.daldevio.rest.services.devicesetup

import com.google.gson.annotations.SerializedName

data class UpdateSmartVialRequestEntity(
    @field:SerializedName("code")
    val code: String,
    @field:SerializedName("bay")
    val bay: Int,
    @field:SerializedName("vialId")
    val vialId: String
)
