/*
 * Holds one carousel page as three Int fields for title, description and image, plus a text Color.
 */
package com.daldevio.designsystem.components.carousel

import androidx.compose.ui.graphics.Color

data class BaseCarouselPageData(
    val title: Int,
    val description: Int,
    val imageResource: Int,
    val textColor: Color,
)
