/*
 * Header media settings: an optional image or video URL, size, framing and back-arrow colors.
 */
package com.daldevio.datasources.entity.gettingstartedwithpura

import androidx.compose.ui.graphics.Color

data class HeaderDetails(
    val imageUrl: String? = null,
    val videoUrl: String? = null,
    val width: Int,
    val height: Int,
    val isFramed: Boolean,
    val backNavigationArrowColor: Color,
    val backNavigationArrowBackgroundColor: Color,
    val backNavigationArrowBackgroundColorOpacity: Double,
)
