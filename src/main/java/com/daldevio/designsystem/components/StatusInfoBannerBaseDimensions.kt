/*
 * Supplies banner heights for one and two lines and content paddings through composable functions,
 * so implementations can read composition values.
 */
package com.daldevio.designsystem.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.Dp

interface StatusInfoBannerBaseDimensions {
    @Composable
    fun bannerHeight(): Dp

    @Composable
    fun bannerHeightTwoLines(): Dp

    @Composable
    fun contentHorizontalPadding(): Dp

    @Composable
    fun contentBottomPadding(): Dp
}
