/*
 * Builds the design system theme: colors, global dimensions and typography are supplied through
 * static composition locals and read back through the PuraTheme object. The PuraTheme composable
 * nests the providers so that colors exist before typography and text selection colors read them.
 * It then wraps content in a Material theme whose colors are all one debug color, a ripple
 * configuration and text selection colors. Reading any of the three locals outside these providers
 * throws, because their default factories throw IllegalStateException.
 */
package com.daldevio.designsystem.theme

import androidx.compose.runtime.Composable
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.foundation.text.selection.LocalTextSelectionColors
import androidx.compose.foundation.text.selection.TextSelectionColors
import androidx.compose.material.Colors
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Typography
import androidx.compose.material3.LocalRippleConfiguration
import androidx.compose.material3.RippleConfiguration
import androidx.compose.material3.RippleDefaults
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.daldevio.designsystem.utility.fontDimenResource
import com.daldevio.base.R

/**
 * Entry point for reads. Each getter returns the nearest provided value and is ReadOnlyComposable,
 * so it can be called from other read-only composables.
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

/**
 * These locals are static, so a change in the provided object recomposes everything under the
 * provider, not just the readers. That is why ProvidePuraColors keeps one instance.
 */
val LocalPuraTypography = staticCompositionLocalOf { defaultPuraTypography() }

val LocalPuraColors = staticCompositionLocalOf { defaultPuraColors() }

val LocalGlobalDimens = staticCompositionLocalOf { defaultGlobalDimens() }

/**
 * Used as the default factories above, so a missing provider fails with a named message instead of
 * yielding a silent default.
 */
fun defaultPuraTypography(): PuraTypography {
    throw IllegalStateException("No PuraTypography provided")
}

fun defaultPuraColors(): PuraColors {
    throw IllegalStateException("No PuraColors provided")
}

fun defaultGlobalDimens(): GlobalDimens {
    throw IllegalStateException("No GlobalDimens provided")
}

/**
 * The copy made on first composition is kept for the life of this call site, so this provider
 * never mutates the caller's object. Because the provided object never changes, only composables
 * that read a changed color recompose.
 */
@Composable
fun ProvidePuraColors(
    colors: PuraColors,
    content: @Composable () -> Unit
) {
    // A single remembered instance is kept and updated in place with the latest values.
    val newColors = remember { colors.copy() }.apply { update(colors) }
    CompositionLocalProvider(LocalPuraColors provides newColors, content = content)
}

/**
 * Must run inside ProvidePuraColors, because every style except button reads
 * PuraTheme.colors.textPrimary and a missing provider throws. That read also subscribes this
 * function to textPrimary, so changing it rebuilds all styles and provides a new PuraTypography,
 * which recomposes all content under the static local.
 */
@Composable
fun ProvidePuraTypography(
    content: @Composable () -> Unit
) {
    // Sizes and line heights come from dimen resources through fontDimenResource. Most styles pin
    // letter spacing to 0.sp.
    val headerLarge = TextStyle(
        color = PuraTheme.colors.textPrimary,
        fontSize = fontDimenResource(R.dimen.font_size_header_large),
        fontWeight = FontWeight.Light,
        letterSpacing = 0.sp,
        lineHeight = fontDimenResource(id = R.dimen.line_height_header_large)
    )
    // Shares line_height_header_v3 and Medium weight with headerSmallV3, so the two styles differ
    // only in font size.
    val headerMedium = TextStyle(
        color = PuraTheme.colors.textPrimary,
        fontSize = fontDimenResource(R.dimen.font_size_header_medium),
        fontWeight = FontWeight.Medium,
        letterSpacing = 0.sp,
        lineHeight = fontDimenResource(id = R.dimen.line_height_header_v3)
    )
    val headerSmallV3 = TextStyle(
        color = PuraTheme.colors.textPrimary,
        fontSize = fontDimenResource(R.dimen.font_size_header_small_v3),
        fontWeight = FontWeight.Medium,
        letterSpacing = 0.sp,
        lineHeight = fontDimenResource(id = R.dimen.line_height_header_v3)
    )
    val title = TextStyle(
        color = PuraTheme.colors.textPrimary,
        fontSize = fontDimenResource(id = R.dimen.font_size_title),
        fontWeight = FontWeight.Medium,
        letterSpacing = 0.sp,
        lineHeight = fontDimenResource(id = R.dimen.line_height_header_small)
    )
    val bodyXLarge = TextStyle(
        color = PuraTheme.colors.textPrimary,
        fontSize = fontDimenResource(id = R.dimen.font_size_body_x_large),
        fontWeight = FontWeight.Normal,
        letterSpacing = 0.sp,
        lineHeight = fontDimenResource(id = R.dimen.line_height_body_x_large)
    )
    val bodyLarge = TextStyle(
        color = PuraTheme.colors.textPrimary,
        fontSize = fontDimenResource(id = R.dimen.font_size_body_large),
        fontWeight = FontWeight.Medium,
        letterSpacing = 0.sp,
        lineHeight = fontDimenResource(id = R.dimen.line_height_body_large)
    )
    // body and bodyMedium use the same size and line height and differ only in weight, Normal
    // versus Medium.
    val body = TextStyle(
        color = PuraTheme.colors.textPrimary,
        fontSize = fontDimenResource(id = R.dimen.font_size_body),
        fontWeight = FontWeight.Normal,
        letterSpacing = 0.sp,
        lineHeight = fontDimenResource(id = R.dimen.line_height_body_v3)
    )
    val bodyMedium = TextStyle(
        color = PuraTheme.colors.textPrimary,
        fontSize = fontDimenResource(id = R.dimen.font_size_body),
        fontWeight = FontWeight.Medium,
        letterSpacing = 0.sp,
        lineHeight = fontDimenResource(id = R.dimen.line_height_body_v3)
    )
    // bodySmall and bodySmallMedium hold identical values. bodySmallRegular differs only in its
    // Normal weight.
    val bodySmall = TextStyle(
        color = PuraTheme.colors.textPrimary,
        fontSize = fontDimenResource(id = R.dimen.font_size_body_small),
        fontWeight = FontWeight.Medium,
        letterSpacing = 0.sp,
        lineHeight = fontDimenResource(id = R.dimen.line_height_body_small)
    )
    val bodySmallRegular = TextStyle(
        color = PuraTheme.colors.textPrimary,
        fontSize = fontDimenResource(id = R.dimen.font_size_body_small),
        fontWeight = FontWeight.Normal,
        letterSpacing = 0.sp,
        lineHeight = fontDimenResource(id = R.dimen.line_height_body_small)
    )
    val bodySmallMedium = TextStyle(
        color = PuraTheme.colors.textPrimary,
        fontSize = fontDimenResource(id = R.dimen.font_size_body_small),
        fontWeight = FontWeight.Medium,
        letterSpacing = 0.sp,
        lineHeight = fontDimenResource(id = R.dimen.line_height_body_small)
    )
    val caption = TextStyle(
        color = PuraTheme.colors.textPrimary,
        fontSize = fontDimenResource(id = R.dimen.font_size_caption),
        fontWeight = FontWeight.Normal,
        letterSpacing = 0.sp,
        lineHeight = fontDimenResource(id = R.dimen.line_height_caption_v3)
    )
    // Color.copy replaces alpha rather than scaling it, so the result is textPrimary at 0.6 alpha
    // whatever its own alpha was. An opaque black becomes black at 60 percent.
    val captionSmall = TextStyle(
        color = PuraTheme.colors.textPrimary.copy(alpha = 0.6f),
        fontSize = fontDimenResource(id = R.dimen.font_size_caption_small),
        fontWeight = FontWeight.Normal,
        letterSpacing = 0.sp,
        lineHeight = fontDimenResource(id = R.dimen.line_height_caption_v3)
    )
    val captionMedium = TextStyle(
        color = PuraTheme.colors.textPrimary,
        fontSize = fontDimenResource(id = R.dimen.font_size_caption_medium),
        fontWeight = FontWeight.Medium,
        letterSpacing = 0.sp,
        lineHeight = fontDimenResource(id = R.dimen.line_height_caption_v3)
    )
    val inline = TextStyle(
        color = PuraTheme.colors.textPrimary,
        fontSize = fontDimenResource(id = R.dimen.font_size_inline),
        fontWeight = FontWeight.Normal,
        letterSpacing = 0.sp,
        lineHeight = fontDimenResource(id = R.dimen.line_height_caption_v3)
    )
    // Sets no color and no letter spacing, so both stay unspecified and are taken from whatever
    // style this is merged with.
    val button = TextStyle(
        fontSize = fontDimenResource(id = R.dimen.font_size_button_v3),
        fontWeight = FontWeight.Medium,
        lineHeight = fontDimenResource(id = R.dimen.line_height_button_v3)
    )
    // The only style with non-zero letter spacing.
    val overline = TextStyle(
        color = PuraTheme.colors.textPrimary,
        fontSize = fontDimenResource(id = R.dimen.font_size_overline_v3),
        fontWeight = FontWeight.Medium,
        letterSpacing = 3.sp,
        lineHeight = fontDimenResource(id = R.dimen.line_height_overline)
    )
    // Sets no line height or letter spacing, leaving both unspecified.
    val toolbar = TextStyle(
        color = PuraTheme.colors.textPrimary,
        fontSize = fontDimenResource(id = R.dimen.font_size_toolbar_v3),
        fontWeight = FontWeight.Medium
    )
    // Reuses the bodyLarge font size, but with Normal weight and its own line height.
    val navbarTitle = TextStyle(
        color = PuraTheme.colors.textPrimary,
        fontSize = fontDimenResource(id = R.dimen.font_size_body_large),
        fontWeight = FontWeight.Normal,
        lineHeight = fontDimenResource(id = R.dimen.line_height_navbar_title)
    )

    // The font family is passed by position; every style after it is named (by the
    // PuraTypography role each style fills).
    val typography = PuraTypography(
        apercuPro,
        headerLarge = headerLarge,
        headerMedium = headerMedium,
        headerSmall = headerSmallV3,
        titleSemiBold = title,
        bodyXLarge = bodyXLarge,
        bodyLarge = bodyLarge,
        body = body,
        bodySemiBold = bodyMedium,
        bodySmallSemiBold = bodySmall,
        bodySmall = bodySmallRegular,
        bodySmallButton = bodySmallMedium,
        button = button,
        caption = caption,
        captionSmall = captionSmall,
        captionMedium = captionMedium,
        inline = inline,
        overline = overline,
        toolbar = toolbar,
        navbarTitle = navbarTitle
    )

    // A new PuraTypography object is provided on each recomposition of this function.
    CompositionLocalProvider(LocalPuraTypography provides typography, content = content)
}

/**
 * Also reads PuraTheme.colors, so it must be nested inside ProvidePuraColors. The selection handle
 * follows textPrimary, while the highlight comes from a fixed color resource.
 */
@Composable
fun ProvideTextSelectionColors(
    content: @Composable () -> Unit
) {
    val selectionColors = TextSelectionColors(
        handleColor = PuraTheme.colors.textPrimary,
        backgroundColor = colorResource(id = R.color.pura_black_disabled_alpha)
    )
    CompositionLocalProvider(
        LocalTextSelectionColors provides selectionColors,
        content = content
    )
}

/**
 * Root theme composable. A new PuraColors is built here on every recomposition, but
 * ProvidePuraColors copies its values into its remembered instance, so the local keeps one
 * identity. Nesting order matters: typography and text selection colors read PuraTheme.colors and
 * would throw outside the colors provider.
 */
@Composable
fun PuraTheme(
    content: @Composable () -> Unit
) {
    ProvidePuraColors(
        PuraColors(
            background = colorResource(id = R.color.white),
            onBackground = colorResource(id = R.color.pura_black),
            backgroundSecondary = colorResource(id = R.color.cream),
            surface = colorResource(id = R.color.black),
            onSurface = colorResource(id = R.color.on_surface),
            textPrimary = colorResource(id = R.color.pura_black),
            textSecondary = colorResource(id = R.color.pura_black),
            button = colorResource(id = R.color.button),
            buttonFilled = colorResource(id = R.color.pura_black_filled),
            onButton = colorResource(id = R.color.on_button),
            error = colorResource(id = R.color.error),
            onError = colorResource(id = R.color.on_error),
            hyperlink = colorResource(id = R.color.hyperlink),
            divider = colorResource(id = R.color.divider),
        )
    ) {
        ProvideGlobalDimens {
            ProvidePuraTypography {
                // Material Typography gets only two slots. subtitle1 comes from the Normal-weight
                // bodySmall at 0.4 alpha of textPrimary, and caption comes from captionSmall at
                // 0.6 alpha. Every other slot keeps the Material defaults.
                val captionSmall = PuraTheme.typography.captionSmall.copy(color = PuraTheme.colors.textPrimary.copy(alpha = 0.6f))
                val bodySmall = PuraTheme.typography.bodySmall.copy(color = PuraTheme.colors.textPrimary.copy(alpha = 0.4f))
                val typography = Typography(subtitle1 = bodySmall, caption = captionSmall)
                // Every Material color slot is set to the single color from debugColors, so any
                // Material component that takes its colors from MaterialTheme rather than
                // PuraTheme renders in that color.
                MaterialTheme(colors = debugColors(), typography = typography) {
                    // Ripples that read the material3 ripple local use onSurface with the default
                    // ripple alpha.
                    val rippleConfiguration = RippleConfiguration(
                        color = PuraTheme.colors.onSurface,
                        rippleAlpha = RippleDefaults.RippleAlpha,
                    )
                    CompositionLocalProvider(LocalRippleConfiguration provides rippleConfiguration) {
                        ProvideTextSelectionColors {
                            content()
                        }
                    }
                }
            }
        }
    }
}

/**
 * Fills every slot of a Material Colors with one color, magenta by default, and marks the palette
 * as light. Passing another color changes all slots at once.
 */
fun debugColors(
    debugColor: Color = Color.Magenta
) = Colors(
    primary = debugColor,
    primaryVariant = debugColor,
    secondary = debugColor,
    secondaryVariant = debugColor,
    background = debugColor,
    surface = debugColor,
    error = debugColor,
    onPrimary = debugColor,
    onSecondary = debugColor,
    onBackground = debugColor,
    onSurface = debugColor,
    onError = debugColor,
    isLight = true
)
