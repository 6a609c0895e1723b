/*
 * Request body pairing a fragrance code string with the integer bay it targets.
 */
package com.daldevio.rest.services.devicesetup

import com.google.gson.annotations.SerializedName

data class FragranceRequestEntity(
    @field:SerializedName("code")
    val code: String,
    @field:SerializedName("bay")
    val bay: Int
)
