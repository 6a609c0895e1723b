package com.daldevio.designsystem.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import com.daldevio.designsystem.theme.PuraTheme

/**
 * Template to display bottom sheet contents. It does not include the button to open the sheet or a
 * larger surface composable to show behind the sheet
 *
 * @param bottomSheetContent The composable to use as the bottom sheet contents
 */
@Composable
fun DiffuserSettingsBottomSheetTemplate(
    modifier: Modifier = Modifier,
    bottomSheetContent: @Composable () -> Unit
) {
    // Fills the sheet width and pads only horizontally, so the caller's content sets its own top
    // spacing.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .background(PuraTheme.colors.background)
            .padding(horizontal = PuraTheme.globalDimens.paddingLarge),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        bottomSheetContent()

        // Fixed gap after the content so the last item does not sit flush with the bottom edge of
        // the sheet.
        Spacer(Modifier.height(PuraTheme.globalDimens.paddingXlarge))
    }
}
