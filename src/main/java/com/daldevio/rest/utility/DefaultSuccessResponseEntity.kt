/*
 * Wraps a JSON success flag, mapped by Gson, that defaults to null.
 */
package com.daldevio.rest.utility

import com.google.gson.annotations.SerializedName

data class DefaultSuccessResponseEntity(
    @field:SerializedName("success") val success: Boolean? = null
)
