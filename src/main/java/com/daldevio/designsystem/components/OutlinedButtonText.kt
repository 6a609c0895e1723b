/*
 * Renders the text from the given button details through ButtonText as a callable composable that
 * runs inside a RowScope.
 */
package com.daldevio.designsystem.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

import com.daldevio.designsystem.utility.SecondaryPrimaryButtonDetails

class OutlinedButtonText(private val details: SecondaryPrimaryButtonDetails) {
    @Composable
    operator fun invoke(scope: RowScope) = with(scope) {
        ButtonText(details.text)
    }
}
