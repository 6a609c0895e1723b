/*
 * Supplies a banner's background color and a content color that varies with enabled, returned as
 * observable State.
 */
package com.daldevio.designsystem.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.graphics.Color

interface StatusInfoBannerColors {
    @Composable
    fun backgroundColor(): Color

    @Composable
    fun contentColor(enabled: Boolean): State<Color>
}
