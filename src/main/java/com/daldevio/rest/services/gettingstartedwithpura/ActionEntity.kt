/*
 * Pairs an action's type string with its ActionDetailsEntity settings.
 */
package com.daldevio.rest.services.gettingstartedwithpura

import com.google.gson.annotations.SerializedName

data class ActionEntity(
    @SerializedName("type") val type: String,
    @SerializedName("details") val details: ActionDetailsEntity
)
