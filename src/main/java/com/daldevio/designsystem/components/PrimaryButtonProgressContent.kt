/*
 * Renders the primary button's text through ButtonTextWithProgressIndicator in the theme's
 * onButton color. The showProgress flag is fixed at construction, so a different value needs a new
 * instance.
 */
package com.daldevio.designsystem.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

import com.daldevio.designsystem.theme.PuraTheme
import com.daldevio.designsystem.utility.PrimaryButtonDetails

class PrimaryButtonProgressContent(private val details: PrimaryButtonDetails, private val showProgress: Boolean) {
    @Composable
    operator fun invoke(scope: RowScope) = with(scope) {
        ButtonTextWithProgressIndicator(details.text, showProgress, PuraTheme.colors.onButton)
    }
}
