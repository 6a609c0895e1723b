/*
 * Gathers optional size, label, icon, Android address and icon tint settings for an action.
 */
package com.daldevio.datasources.entity.gettingstartedwithpura

import androidx.compose.ui.graphics.Color

/**
 * Every field defaults to null, so callers set only what applies.
 */
data class ActionDetails(
    val width: Int? = null,
    val height: Int? = null,
    val positiveLabel:String? = null,
    val positiveIconUrl:String? = null,
    val negativeLabel:String? = null,
    val negativeIconUrl:String? = null,
    val androidUrl: String? = null,
    val negativeIconResTintColor: Color? = null,
    val positiveIconResTintColor: Color? = null,
)
