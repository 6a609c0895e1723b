/*
 * Composable row content that shows details.text through UnderlinedButtonTextNew in medium-weight
 * bodySmall, enabled according to details.isEnabled, and renders the same as
 * ProgressTextButtonContent.
 */
package com.daldevio.designsystem.components.topbar

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

import com.daldevio.designsystem.components.UnderlinedButtonTextNew
import com.daldevio.designsystem.theme.PuraTheme
import com.daldevio.designsystem.utility.ButtonDetails

class TextButtonContent(private val details: ButtonDetails) :
    @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(textButton: RowScope) {
        with(textButton) {
            val enabled = details.isEnabled

            // copy keeps every other bodySmall property from the theme and overrides only the font
            // weight.
            UnderlinedButtonTextNew(
                text = details.text,
                style = PuraTheme.typography.bodySmall.copy(fontWeight = FontWeight.Medium),
                enabled = enabled
            )
        }
    }
}
