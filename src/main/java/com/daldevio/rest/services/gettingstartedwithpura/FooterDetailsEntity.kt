/*
 * Footer text, its color string and an attached ActionEntity, read from snake_case JSON keys.
 */
package com.daldevio.rest.services.gettingstartedwithpura

import com.google.gson.annotations.SerializedName

data class FooterDetailsEntity(
    @SerializedName("text") val text: String,
    @SerializedName("text_color") val textColor: String,
    @SerializedName("action") val action: ActionEntity
)
