/*
 * Migration check reply; the JSON "retry" flag is exposed as retrySignIn.
 */
package com.daldevio.rest.services.auth

import com.google.gson.annotations.SerializedName

data class IsMigrationNeededResponseEntity(
    @SerializedName("retry")
    val retrySignIn: Boolean,
)
