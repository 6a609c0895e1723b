/*
 * Carries one template's image, texts and top-button URL; @Keep spares it from shrinking.
 */
package com.daldevio.android.mce

import androidx.annotation.Keep

@Keep
data class CustomTemplateData(
    val mainImage: String,
    val title: String,
    val subtitle: String,
    val topButtonText: String,
    val bottomButtonText: String,
    val topButtonURL: String
)
