/*
 * Holds the single success flag that Gson reads from a JSON reply.
 */
package com.daldevio.rest.entity.response

import com.google.gson.annotations.SerializedName

data class AcousticResponseEntity(
    @field:SerializedName("success")
    val success: Boolean
)
