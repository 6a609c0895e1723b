/*
 * Request body holding one nullable code string under the key code.
 */
package com.daldevio.rest.services.devicesetup

import com.google.gson.annotations.SerializedName

data class BayRequestEntity(
    @field:SerializedName("code")
    val code: String?,
)
