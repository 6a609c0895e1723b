package com.daldevio.designsystem.components.topbar

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.tooling.preview.Preview
import com.daldevio.designsystem.theme.PuraTheme

/**
 * Preview only; the callbacks are no-ops and the color is transparent.
 */
@Preview
@Composable
fun TopNavigationTransparentPreview() {
    PuraTheme {
        TopNavigationBarWithLogo(Modifier, { }, { }, Color.Transparent)
    }
}
