/*
 * Footer holding a title and a clickable text, each with its own color string, plus a required
 * ActionEntity.
 */
package com.daldevio.rest.services.gettingstartedwithpura

import com.google.gson.annotations.SerializedName

data class FooterEntity(
    @SerializedName("title") val title: String,
    @SerializedName("title_text_color") val titleTextColor: String,
    @SerializedName("clickable_text") val clickableText: String,
    @SerializedName("clickable_text_color") val clickableTextColor: String,
    @SerializedName("action") val action: ActionEntity
)
