/*
 * Holds optional display and link settings for an action; every field defaults to null, so a key
 * missing from the JSON leaves that property null.
 */
package com.daldevio.rest.services.gettingstartedwithpura

import com.google.gson.annotations.SerializedName

/**
 * Both tint color keys are camelCase, unlike the other snake_case keys.
 */
data class ActionDetailsEntity(
    @SerializedName("width") val width: Int? = null,

    @SerializedName("height") val height: Int? = null,

    @SerializedName("positive_label") val positiveLabel: String? = null,

    @SerializedName("positive_icon_url") val positiveIconUrl: String? = null,

    @SerializedName("negative_label") val negativeLabel: String? = null,

    @SerializedName("negative_icon_url") val negativeIconUrl: String? = null,

    @SerializedName("android_url") val androidUrl: String? = null,

    @SerializedName("positiveIconResTintColor") val positiveIconResTintColor: String? = null,

    @SerializedName("negativeIconResTintColor") val negativeIconResTintColor: String? = null

)
