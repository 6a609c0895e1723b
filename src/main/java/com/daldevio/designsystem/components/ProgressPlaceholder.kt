/*
 * Shows a circular spinner in the theme's onSurface color. It is either centered in a box that
 * fills its space with a background color, or drawn alone at a fixed small size. The small
 * full-screen variant reuses the large one with other dimension resources.
 */
package com.daldevio.designsystem.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.dimensionResource

import com.daldevio.designsystem.theme.PuraTheme

import com.daldevio.base.R

@Composable
fun ProgressPlaceholder(
    modifier: Modifier = Modifier,
    color: Color = PuraTheme.colors.surface,
    thicknessRes: Int = R.dimen.progress_bar_thickness,
    sizeRes: Int = R.dimen.progress_bar_size_large
) = Box(modifier.fillMaxSize().background(color), contentAlignment = Alignment.Center) {
    // The caller's modifier goes to the outer Box, so the spinner gets only its size from the
    // dimension resource.
    CircularProgressIndicator(
        modifier = Modifier.size(dimensionResource(sizeRes)),
        color = PuraTheme.colors.onSurface,
        strokeWidth = dimensionResource(thicknessRes)
    )
}

@Composable
fun ProgressPlaceholderSmall(
    modifier: Modifier = Modifier,
    color: Color = PuraTheme.colors.surface
) = ProgressPlaceholder(modifier,
    color,
    R.dimen.progress_bar_thickness_medium,
    R.dimen.progress_bar_size_xxsmall
)

/**
 * Unlike ProgressPlaceholderSmall, this applies the caller's modifier to the spinner itself, with
 * no filling box or background behind it.
 */
@Composable
fun ProgressPlaceholderSmallNoFullScreen(
    modifier: Modifier = Modifier
) = CircularProgressIndicator(
    modifier = modifier.size(dimensionResource(R.dimen.progress_bar_size_xxsmall)),
    color = PuraTheme.colors.onSurface,
    strokeWidth = dimensionResource(R.dimen.progress_bar_thickness_medium)
)
