/*
 * Gson reads the JSON key retry into retrySignIn, the only field of this migration check response.
 */
package com.daldevio.rest.entity.response

import com.google.gson.annotations.SerializedName

data class IsMigrationNeededResponseEntity(
    @SerializedName("retry")
    val retrySignIn: Boolean,
)
