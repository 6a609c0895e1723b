/*
 * Composable row content that draws the button's text through UnderlinedButtonTextNew, styled from
 * the theme and enabled according to details.isEnabled.
 */
package com.daldevio.designsystem.components.topbar

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

import com.daldevio.designsystem.components.UnderlinedButtonTextNew
import com.daldevio.designsystem.theme.PuraTheme
import com.daldevio.designsystem.utility.ButtonDetails

class ProgressTextButtonContent(private val details: ButtonDetails) :
    @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(textButton: RowScope) {
        with(textButton) {
            val complete = details.isEnabled

            // Takes the theme's bodySmall style and changes only the weight to Medium, so size,
            // color and every other field still come from the theme.
            val buttonTextStyle = PuraTheme.typography.bodySmall
                .copy(fontWeight = FontWeight.Medium)

            UnderlinedButtonTextNew(
                text = details.text,
                enabled = complete,
                style = buttonTextStyle
            )
        }
    }
}
