package com.daldevio.designsystem.theme

import androidx.compose.runtime.Composable
import androidx.compose.runtime.ReadOnlyComposable

/**
 * Entry point for theme values from composition locals. It is callable only from composable code,
 * and the getters are read-only.
 */
object PuraTheme {
    val colors: PuraColors
        @Composable
        @ReadOnlyComposable
        get() = LocalPuraColors.current

    val typography: PuraTypography
        @Composable
        @ReadOnlyComposable
        get() = LocalPuraTypography.current

    val globalDimens: GlobalDimens
        @Composable
        @ReadOnlyComposable
        get() = LocalGlobalDimens.current
}
