/*
 * Pairs an image resource ID with optional accessibility text, which is null by default.
 */
package com.daldevio.designsystem.utility

data class ImageData(
    val imgResId: Int,
    val contentDescription: String? = null
)
