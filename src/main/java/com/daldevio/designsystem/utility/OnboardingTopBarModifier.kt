/*
 * Appends full width, extra-small horizontal padding and small top padding after the receiver's
 * modifiers; it is composable because it reads PuraTheme.globalDimens.
 */
package com.daldevio.designsystem.utility

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.daldevio.designsystem.theme.PuraTheme

@Composable
fun Modifier.onboardingTopBarModifier() = this.then(
    Modifier
        .fillMaxWidth()
        .padding(horizontal = PuraTheme.globalDimens.paddingXsmall)
        .padding(top = PuraTheme.globalDimens.paddingSmall)
)
