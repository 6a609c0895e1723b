/*
 * Bundles a header, a styled body, a secondary button label and the top area's background and
 * image composable into one immutable value.
 */
package com.daldevio.designsystem.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.AnnotatedString

/**
 * Only dragIndicatorColor has a default: black at 60% alpha.
 */
data class PermissionSheetData(
    val header: String,
    val body: AnnotatedString,
    val secondaryButtonText: String,
    val topPartBackground: Color,
    val dragIndicatorColor: Color =  Color.Black.copy(alpha = 0.6f),
    val topPartImageComponent: @Composable () -> Unit
)
