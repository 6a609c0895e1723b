/*
 * Draws an empty, full-width block in a chosen color that reserves vertical space behind a top
 * bar, with the status bar height counted in by default.
 */
package com.daldevio.designsystem.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.max

import com.daldevio.designsystem.theme.PuraTheme
import com.daldevio.designsystem.utility.getStatusBarHeight

@Composable
fun ContentPaddingBehindTopBar(
    minHeight: Dp,
    color: Color = PuraTheme.colors.background,
    extraPadding: Dp = 0.dp,
    includeStatusBar: Boolean = true
) {
    // The status bar height is added only when includeStatusBar is true, and extraPadding applies
    // in either case.
    val top = if (includeStatusBar) {
        getStatusBarHeight() + extraPadding
    } else {
        extraPadding
    }
    // The height is the larger of top and minHeight, so minHeight acts as a floor. With a 24dp
    // status bar, 8dp extraPadding and 56dp minHeight, top is 32dp and the box is 56dp tall.
    Box(
        modifier = Modifier
            .background(color)
            .height(max(top, minHeight))
            .fillMaxWidth(),
        contentAlignment = Alignment.TopStart
    ) { }
}
