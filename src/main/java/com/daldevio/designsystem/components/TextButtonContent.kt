/*
 * Renders underlined button text whose words and enabled state come from textDetails, while its
 * style comes from details.
 */
package com.daldevio.designsystem.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.TextStyle

import com.daldevio.designsystem.theme.PuraTheme
import com.daldevio.designsystem.utility.IButtonDetails

class TextButtonContent(private val details: IButtonDetails, private val textDetails: IButtonDetails) {
    @Composable
    operator fun invoke(scope: RowScope) = with(scope) {
        // A null textStyle on details selects the theme's bodySmallSemiBold; textDetails.textStyle
        // is never read here.
        val textStyle: TextStyle = details.textStyle ?: PuraTheme.typography.bodySmallSemiBold
        UnderlinedButtonTextNew(textDetails.text, style = textStyle, enabled = textDetails.isEnabled)
    }
}
