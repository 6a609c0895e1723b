/*
 * Bundles a title, an optional description, a string list and an optional Compose TextStyle.
 */
package com.daldevio.designsystem.components

import androidx.compose.ui.text.TextStyle

/**
 * A null description or style means it is absent; the style defaults to null.
 */
data class TipsDetails(
    val tipsScreenTitle: String,
    val tipsScreenDescription: String?,
    val tipsList: List<String>,
    val tipsScreenTitleStyle: TextStyle? = null
)
