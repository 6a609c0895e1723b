/*
 * Shows a progress placeholder centred in a full-screen box, coloured by the caller or, by
 * default, by the theme's surface colour.
 */
package com.daldevio.designsystem.components

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

import com.daldevio.designsystem.theme.PuraTheme

import com.daldevio.base.R

@Composable
fun FullScreenLoading(
    color: Color = PuraTheme.colors.surface,
) {
    // Fills the screen and aligns the placeholder to the centre.
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.Center
    ) {
        // Thickness and size are passed as dimension resource ids, pairing a medium thickness with
        // an extra-small size.
        ProgressPlaceholder(
            color = color,
            thicknessRes = R.dimen.progress_bar_thickness_medium,
            sizeRes = R.dimen.progress_bar_size_xxsmall,
        )
    }
}
