/*
 * Shows a bottom sheet with a title, a description and one full-width button whose style is chosen
 * from buttonType. A single column holds everything, with the theme background and padding on the
 * top, both sides and the bottom; the bottom padding is the navigation bar height. A button click
 * is passed straight to onClick.
 */
package com.daldevio.designsystem.components.bottomsheet

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.foundation.layout.fillMaxWidth
import com.daldevio.designsystem.components.FilledButton
import com.daldevio.designsystem.components.OutlinedButton
import com.daldevio.designsystem.components.ButtonText
import com.daldevio.designsystem.theme.PuraTheme
import com.daldevio.designsystem.utility.ButtonType
import com.daldevio.designsystem.utility.getNavigationBarHeight
import com.daldevio.designsystem.utility.rememberClickDebouncer

@Composable
fun SimpleSingleActionBottomSheet(
    title: String,
    description: String,
    buttonText: String,
    buttonType: ButtonType,
    onClick: () -> Unit
) {
    val debouncer = rememberClickDebouncer()
    // Background comes before the paddings in the modifier chain, so the padded margins, including
    // the bottom gap from getNavigationBarHeight(), are painted with the theme background.
    Column(
        Modifier
            .background(PuraTheme.colors.background)
            .padding(top = PuraTheme.globalDimens.paddingXlarge)
            .padding(horizontal = PuraTheme.globalDimens.paddingLarge)
            .padding(bottom = getNavigationBarHeight()),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            text = title,
            style = PuraTheme.typography.bodyXLarge
        )
        Spacer(modifier = Modifier.height(PuraTheme.globalDimens.space8))
        Text(
            text = description,
            style = PuraTheme.typography.body
        )

        Spacer(modifier = Modifier.height(PuraTheme.globalDimens.space32))

        // Only OUTLINED_BUTTON selects the outlined style, and every other ButtonType value falls
        // through to the filled button. Both get paddingNone horizontally and fill the width, so
        // the column's padding alone sets their inset.
        if (buttonType == ButtonType.OUTLINED_BUTTON) {
            OutlinedButton(
                onClick = onClick,
                horizontalPadding = PuraTheme.globalDimens.paddingNone,
                modifier = Modifier.fillMaxWidth()
            ) {
                ButtonText(buttonText, )
            }
        } else {
            FilledButton(
                onClick = onClick,
                horizontalPadding = PuraTheme.globalDimens.paddingNone,
                modifier = Modifier.fillMaxWidth()
            ) {
                ButtonText(buttonText)
            }
        }

        // A space40 gap below the button, added on top of the navigation bar padding.
        Spacer(modifier = Modifier.height(PuraTheme.globalDimens.space40))
    }
}
