/*
 * Builds preset dimension and color sets for a status info banner from the theme and color
 * resources. Each dimension preset pairs a one-line and a two-line height with bottom and
 * horizontal content padding. The color presets all go through statusInfoBannerColors, which maps
 * three colors onto the background, content and disabled-content slots of the implementation.
 * Every function is @Composable because PuraTheme and colorResource read the current composition,
 * so callers must themselves be composable.
 */
package com.daldevio.designsystem.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import com.daldevio.designsystem.theme.PuraTheme
import com.daldevio.base.R
import unnamed.DefaultStatusInfoBannerColors as StatusInfoBannerColorsImpl
import unnamed.DefaultStatusInfoBannerBaseDimensions as StatusInfoBannerDimensionsImpl

internal object PuraStatusInfoBannerDefaults {
    /**
     * Its two-line height is the main-screen two-line value, so only the one-line height and the
     * padding20 horizontal padding differ from mainScreenBannerDimensions.
     */
    @Composable
    fun immersiveControlBannerDimensions(): StatusInfoBannerBaseDimensions = StatusInfoBannerDimensionsImpl(
        bannerHeight = PuraTheme.globalDimens.bottomStatusInfoBannerHeightImmersiveControl,
        bannerHeightTwoLines = PuraTheme.globalDimens.bottomStatusInfoBannerHeightMainScreensTwoLines,
        bannerBottomContentPadding = PuraTheme.globalDimens.paddingNone,
        horizontalContentPadding = PuraTheme.globalDimens.padding20,
    )

    @Composable
    fun mainScreenBannerDimensions(): StatusInfoBannerBaseDimensions = StatusInfoBannerDimensionsImpl(
        bannerHeight = PuraTheme.globalDimens.bottomStatusInfoBannerHeightMainScreens,
        bannerHeightTwoLines = PuraTheme.globalDimens.bottomStatusInfoBannerHeightMainScreensTwoLines,
        bannerBottomContentPadding = PuraTheme.globalDimens.paddingNone,
        horizontalContentPadding = PuraTheme.globalDimens.paddingNormal,
    )

    /**
     * The only preset with a nonzero bottom content padding (paddingSmall), and it has its own
     * two-line height.
     */
    @Composable
    fun tallerBannerDimensions(): StatusInfoBannerBaseDimensions = StatusInfoBannerDimensionsImpl(
        bannerHeight = PuraTheme.globalDimens.bottomStatusInfoBannerHeightTall,
        bannerHeightTwoLines = PuraTheme.globalDimens.bottomStatusInfoBannerHeightTallTwoLines,
        bannerBottomContentPadding = PuraTheme.globalDimens.paddingSmall,
        horizontalContentPadding = PuraTheme.globalDimens.paddingLarge,
    )

    /**
     * Secondary text is the content color at alpha 0.8f, so it shows partly through to the
     * background.
     */
    @Composable
    fun redWarningColors(): StatusInfoBannerColors = statusInfoBannerColors(
        background = colorResource(R.color.system_error),
        content = Color.White,
        secondaryContent = Color.White.copy(alpha = 0.8f),
    )

    @Composable
    fun yellowWarningColors(): StatusInfoBannerColors = statusInfoBannerColors(
        background = colorResource(R.color.secondary_citrus),
        content = PuraTheme.colors.textPrimary,
        secondaryContent = PuraTheme.colors.textPrimary.copy(alpha = 0.8f),
    )

    @Composable
    fun orangeWarningColors(): StatusInfoBannerColors = statusInfoBannerColors(
        background = colorResource(R.color.system_firmware_light),
        content = PuraTheme.colors.textPrimary,
        secondaryContent = PuraTheme.colors.textPrimary.copy(alpha = 0.8f),
    )

    /**
     * Content comes from a color resource while secondary text derives from the theme's
     * textPrimary, so the two text lines do not share a base color.
     */
    @Composable
    fun lowFragranceExperimentLowOut(): StatusInfoBannerColors = statusInfoBannerColors(
        background = colorResource(R.color.system_error_temp),
        content = colorResource(R.color.system_error_dark),
        secondaryContent = PuraTheme.colors.textPrimary.copy(alpha = 0.8f),
    )

    @Composable
    fun lowFragranceExperimentOffline(): StatusInfoBannerColors = statusInfoBannerColors(
        background = colorResource(R.color.system_error_dark_temp),
        content = Color.White,
        secondaryContent = Color.White.copy(alpha = 0.8f),
    )

    /**
     * The secondaryContent argument lands in disabledContentColor. With no arguments the banner is
     * white text on status_info_bar_background, with secondary text at alpha 0.8f.
     */
    @Composable
    fun statusInfoBannerColors(
        background: Color = colorResource(R.color.status_info_bar_background),
        content: Color = Color.White,
        secondaryContent: Color = Color.White.copy(alpha = 0.8f),
    ): StatusInfoBannerColors = StatusInfoBannerColorsImpl(
        backgroundColor = background,
        contentColor = content,
        disabledContentColor = secondaryContent,
    )
}
