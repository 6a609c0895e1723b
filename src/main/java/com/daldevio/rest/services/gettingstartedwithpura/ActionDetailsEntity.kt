package com.daldevio.rest.services.gettingstartedwithpura

import unnamed.zaj

/**
 * Every field is nullable and defaults to null, so any subset may be missing. Both tint keys are
 * camelCase, unlike the snake_case keys.
 */
data class ActionDetailsEntity(
    @zaj("width") val width: Int? = null,

    @zaj("height") val height: Int? = null,

    @zaj("positive_label") val positiveLabel: String? = null,

    @zaj("positive_icon_url") val positiveIconUrl: String? = null,

    @zaj("negative_label") val negativeLabel: String? = null,

    @zaj("negative_icon_url") val negativeIconUrl: String? = null,

    @zaj("android_url") val androidUrl: String? = null,

    @zaj("positiveIconResTintColor") val positiveIconResTintColor: String? = null,

    @zaj("negativeIconResTintColor") val negativeIconResTintColor: String? = null

)
