/*
 * Previews the dotted circular progress indicator at 0.5f progress and declares an empty BoxScope
 * extension composable.
 */
package com.daldevio.designsystem.components

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.Composable

@DefaultPreviews
@Composable
fun dottedIndicatorPreview() {
    CircularDottedProgressIndicator(0.5f)
}

@Composable
fun BoxScope.dottedIndicatorBoxPreview() {
    // Empty box content.
}
