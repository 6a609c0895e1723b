/*
 * Lays out a full-width column on the theme background, with the drag indicator above the caller's
 * content in the same column.
 */
package com.daldevio.designsystem.components.bottomsheet

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.daldevio.designsystem.theme.PuraTheme

/** A bottom sheet column on the theme background with the drag indicator centred on top of [content]. */
@Composable
fun BottomSheetWithDragIndicator(
    modifier: Modifier = Modifier,
    content: @Composable ColumnScope.() -> Unit
) {
    // The caller's modifier is applied before fillMaxWidth and background, so any padding it adds
    // falls outside the background.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .background(PuraTheme.colors.background)
    ) {
        // The top padding spaces the indicator from the sheet edge, and the bottom paddingLarge
        // separates it from the content.
        BottomSheetDragIndicator(
            Modifier
                .align(Alignment.CenterHorizontally)
                .padding(
                    top = PuraTheme.globalDimens.bottomSheetDragIndicatorTopSpaceHeight,
                    bottom = PuraTheme.globalDimens.paddingLarge
                )
        )
        // Runs in this ColumnScope, so the content stacks below the indicator and can use align
        // itself.
        content()
    }
}
