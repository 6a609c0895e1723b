/*
 * Holds fractional guideline positions for an image component: top and bottom are optional, start
 * and end default to 0.06.
 */
package com.daldevio.designsystem.components

data class ImageComponentGuidelinesPercentage(
    val imageComponentTopGuidelinePercentage: Float? = null,
    val imageComponentBottomGuidelinePercentage: Float? = null,
    val imageComponentStartGuidelinePercentage: Float = 0.06f,
    val imageComponentEndGuidelinePercentage: Float = 0.06f
)
