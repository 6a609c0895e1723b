/*
 * Pairs an image resource ID with the Compose ContentScale used to fit it.
 */
package com.daldevio.designsystem.utility

import androidx.compose.ui.layout.ContentScale

data class ImageDetails (
    val imageResourceID: Int,
    val contentScale: ContentScale
)
