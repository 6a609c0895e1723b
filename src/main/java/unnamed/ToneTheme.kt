/*
 * Sets up the app's design theme in Compose: colour, typography and dimension values are published
 * through composition locals, with a Material theme layered on top. ProvideToneTheme builds a
 * colour set from resource tokens and nests providers in a fixed order: tone colours, global
 * dimensions, tone typography, a Material theme whose colours all share one value, a container
 * spec, and finally text selection colours around the caller's content. Each inner layer can read
 * what the outer layers provide, so the nesting order decides which value a given read sees. The
 * three tone locals have no usable default and fail when read outside their providers.
 */
package unnamed

import androidx.compose.foundation.text.selection.LocalTextSelectionColors
import androidx.compose.foundation.text.selection.TextSelectionColors
import androidx.compose.material.Colors
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Typography
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

/**
 * Reading this local with no ProvideToneTypography above it calls defaultTypography, which throws
 * IllegalStateException; ColorsLocal and DimensLocal behave the same way with their own defaults.
 * Static locals suit values that rarely change, because a new provided value recomposes the whole
 * provided subtree rather than only the places that read it.
 */
val TypographyLocal = staticCompositionLocalOf { defaultTypography() }


val ColorsLocal = staticCompositionLocalOf { defaultColors() }


val DimensLocal = staticCompositionLocalOf { defaultDimens() }

/**
 * Default factory for DimensLocal; it runs only when the local is read outside a provider, and
 * then always throws.
 */
private fun defaultDimens(): GlobalDimensValues {

    error("No GlobalDimens provided")
}

private fun defaultColors(): ToneColorSet {

    error("No ToneColors provided")
}

private fun defaultTypography(): ToneTypography {

    error("No ToneTypography provided")
}

@Composable
fun ProvideToneColors(colors: ToneColorSet, content: @Composable () -> Unit) {
    // One remembered instance is kept and refreshed from the latest colors on every recomposition.
    val keyedColors = remember { colors.copy() }
    // The copy is made only on first composition. From then on copyFrom pushes the newest colors
    // into that same object, so the provided value keeps its identity and the static local does
    // not see a new value.
    keyedColors.copyFrom(colors)
    CompositionLocalProvider(
        ColorsLocal provides keyedColors,
        content
    )
}

@Composable
fun ProvideToneTypography(content: @Composable () -> Unit) {
    // The font weights below come from members on FontWeight.Companion, reached through this
    // alias.
    val ambient = FontWeight.Companion
    // A new ToneTypography is built on every composition. Arguments are positional: the font
    // family first, then eighteen TextStyles that must match the constructor's parameter order, so
    // inserting or reordering one shifts every later style into the wrong slot. The button style
    // leaves colour and letter spacing unset, and the toolbar style leaves letter spacing and line
    // height unset. The two caption styles that follow the plain caption use the text colour at
    // 60% alpha, and the overline uses 3.sp letter spacing.
    val typography = ToneTypography(
        defaultFontFamily(),

        TextStyle(
            fontWeight = ambient.b(),
            fontSize = DesignSystemUtils.fontDimenResource(DimenResIds.font_size_header_large),
            letterSpacing = 0.sp,
            color = MaterialTheme.colors.n(),
            lineHeight = DesignSystemUtils.fontDimenResource(DimenResIds.line_height_header_v3)
        ),

        TextStyle(
            fontWeight = ambient.f(),
            fontSize = DesignSystemUtils.fontDimenResource(DimenResIds.font_size_header_medium),
            letterSpacing = 0.sp,
            color = MaterialTheme.colors.n(),
            lineHeight = DesignSystemUtils.fontDimenResource(DimenResIds.line_height_header_v3)
        ),

        TextStyle(
            fontWeight = ambient.f(),
            fontSize = DesignSystemUtils.fontDimenResource(DimenResIds.font_size_header_small_v3),
            letterSpacing = 0.sp,
            color = MaterialTheme.colors.n(),
            lineHeight = DesignSystemUtils.fontDimenResource(DimenResIds.line_height_header_v3)
        ),

        TextStyle(
            fontWeight = ambient.f(),
            fontSize = DesignSystemUtils.fontDimenResource(DimenResIds.font_size_title),
            letterSpacing = 0.sp,
            color = MaterialTheme.colors.n(),
            lineHeight = DesignSystemUtils.fontDimenResource(DimenResIds.line_height_header_small)
        ),

        TextStyle(
            fontWeight = ambient.g(),
            fontSize = DesignSystemUtils.fontDimenResource(DimenResIds.font_size_body_x_large),
            letterSpacing = 0.sp,
            color = MaterialTheme.colors.n(),
            lineHeight = DesignSystemUtils.fontDimenResource(DimenResIds.line_height_body_x_large)
        ),

        TextStyle(
            fontWeight = ambient.f(),
            fontSize = DesignSystemUtils.fontDimenResource(DimenResIds.font_size_body_large),
            letterSpacing = 0.sp,
            color = MaterialTheme.colors.n(),
            lineHeight = DesignSystemUtils.fontDimenResource(DimenResIds.line_height_body_large)
        ),

        TextStyle(
            fontWeight = ambient.g(),
            fontSize = DesignSystemUtils.fontDimenResource(DimenResIds.font_size_body),
            letterSpacing = 0.sp,
            color = MaterialTheme.colors.n(),
            lineHeight = DesignSystemUtils.fontDimenResource(DimenResIds.line_height_body_v3)
        ),

        TextStyle(
            fontWeight = ambient.f(),
            fontSize = DesignSystemUtils.fontDimenResource(DimenResIds.font_size_body),
            letterSpacing = 0.sp,
            color = MaterialTheme.colors.n(),
            lineHeight = DesignSystemUtils.fontDimenResource(DimenResIds.line_height_body_v3)
        ),

        TextStyle(
            fontWeight = ambient.f(),
            fontSize = DesignSystemUtils.fontDimenResource(DimenResIds.font_size_body_small),
            letterSpacing = 0.sp,
            color = MaterialTheme.colors.n(),
            lineHeight = DesignSystemUtils.fontDimenResource(DimenResIds.line_height_body_small)
        ),

        TextStyle(
            fontWeight = ambient.g(),
            fontSize = DesignSystemUtils.fontDimenResource(DimenResIds.font_size_body_small),
            letterSpacing = 0.sp,
            color = MaterialTheme.colors.n(),
            lineHeight = DesignSystemUtils.fontDimenResource(DimenResIds.line_height_body_small)
        ),

        TextStyle(
            fontWeight = ambient.f(),
            fontSize = DesignSystemUtils.fontDimenResource(DimenResIds.font_size_body_small),
            letterSpacing = 0.sp,
            color = MaterialTheme.colors.n(),
            lineHeight = DesignSystemUtils.fontDimenResource(DimenResIds.line_height_body_small)
        ),

        TextStyle(
            fontWeight = ambient.f(),
            fontSize = DesignSystemUtils.fontDimenResource(DimenResIds.font_size_button_v3),
            lineHeight = DesignSystemUtils.fontDimenResource(DimenResIds.line_height_button_v3)
        ),

        TextStyle(
            fontWeight = ambient.g(),
            fontSize = DesignSystemUtils.fontDimenResource(DimenResIds.font_size_caption),
            letterSpacing = 0.sp,
            color = MaterialTheme.colors.n(),
            lineHeight = DesignSystemUtils.fontDimenResource(DimenResIds.line_height_caption_v3)
        ),

        TextStyle(
            fontWeight = ambient.g(),
            fontSize = DesignSystemUtils.fontDimenResource(DimenResIds.font_size_caption_small),
            letterSpacing = 0.sp,
            color = MaterialTheme.colors.n().copy(alpha = 0.6f),
            lineHeight = DesignSystemUtils.fontDimenResource(DimenResIds.line_height_caption_v3)
        ),

        TextStyle(
            fontWeight = ambient.f(),
            fontSize = DesignSystemUtils.fontDimenResource(DimenResIds.font_size_caption_medium),
            letterSpacing = 0.sp,
            color = MaterialTheme.colors.n().copy(alpha = 0.6f),
            lineHeight = DesignSystemUtils.fontDimenResource(DimenResIds.line_height_caption_v3)
        ),

        TextStyle(
            fontWeight = ambient.g(),
            fontSize = DesignSystemUtils.fontDimenResource(DimenResIds.font_size_inline),
            letterSpacing = 0.sp,
            color = MaterialTheme.colors.n(),
            lineHeight = DesignSystemUtils.fontDimenResource(DimenResIds.line_height_caption_v3)
        ),

        TextStyle(
            fontWeight = ambient.f(),
            fontSize = DesignSystemUtils.fontDimenResource(DimenResIds.font_size_overline_v3),
            letterSpacing = 3.sp,
            color = MaterialTheme.colors.n(),
            lineHeight = DesignSystemUtils.fontDimenResource(DimenResIds.line_height_overline)
        ),

        TextStyle(
            color = MaterialTheme.colors.n(),
            fontWeight = ambient.f(),
            fontSize = DesignSystemUtils.fontDimenResource(DimenResIds.font_size_toolbar_v3)
        )
    )

    // Colours in these styles come from MaterialTheme.colors as seen here; inside ProvideToneTheme
    // this call sits outside the inner MaterialTheme, so they come from whatever Material theme
    // encloses ProvideToneTheme.
    CompositionLocalProvider(TypographyLocal provides typography, content)
}

@Composable
fun ProvideTextSelectionColors(content: @Composable () -> Unit) {
    // This value is passed as the first TextSelectionColors argument, which Compose uses for the
    // selection handles; the colour resource in the second position is the highlight behind
    // selected text. When called from ProvideToneTheme, MaterialTheme.colors here is the palette
    // from selectionColorsOf.
    val backgroundColor = MaterialTheme.colors.n()
    val specialConstructorSpec = TextSelectionColors(
        backgroundColor,
        colorResource(ColorTokens.pura_black_disabled_alpha)
    )

    // Selectable text and text fields inside content read these colours through
    // LocalTextSelectionColors.
    CompositionLocalProvider(
        LocalTextSelectionColors provides specialConstructorSpec,
        content
    )
}

@Composable
fun ProvideToneTheme(content: @Composable () -> Unit) {
    // Colours are resolved from resource tokens on each composition. Several slots share a token:
    // primary and secondary text both use pura_black, disabled and skeleton both use
    // pura_black_filled, and errorColor holds white while the error token fills
    // backgroundErrorColor.
    val colors = ToneColorSet(
        backgroundColor = colorResource(ColorTokens.white),
        reverseBackgroundColor = colorResource(ColorTokens.black),
        primarySurfaceColor = colorResource(ColorTokens.cream),
        reversePrimarySurfaceColor = colorResource(ColorTokens.white),
        textColorPrimary = colorResource(ColorTokens.pura_black),
        textColorSecondary = colorResource(ColorTokens.pura_black),
        textColorTertiary = colorResource(ColorTokens.grey),
        disabledColor = colorResource(ColorTokens.pura_black_filled),
        skeletonColor = colorResource(ColorTokens.pura_black_filled),
        errorColor = colorResource(ColorTokens.white),
        backgroundErrorColor = colorResource(ColorTokens.error),
        backgroundTertiaryColor = colorResource(ColorTokens.white),
        backgroundColorQuaternary = colorResource(ColorTokens.hyperlink),
        outlineColor = colorResource(ColorTokens.divider),
    )
    // Providers nest in this order so that each layer can read values from the layers outside it.
    ProvideToneColors(colors) {

        provideGlobalDimens {
            ProvideToneTypography {
                // Only caption and subtitle1 are set; every other Material typography slot keeps
                // its library default. Both base styles come from the Material typography in scope
                // here, with caption recoloured at 60% alpha and subtitle1 at 40% alpha of the
                // same colour source.
                val materialTypography = Typography(
                    caption = MaterialTheme.typography.j().copy(
                        color = MaterialTheme.colors.n().copy(alpha = 0.6f)
                    ),
                    subtitle1 = MaterialTheme.typography.d().copy(
                        color = MaterialTheme.colors.n().copy(alpha = 0.4f)
                    )
                )
                // Every Material colour slot holds the one colour from selectionColorsOf's default
                // argument, so any Material component in content gets that same colour whichever
                // slot it uses.
                MaterialTheme(
                    colors = selectionColorsOf(),
                    typography = materialTypography
                ) {
                    // This is read inside the MaterialTheme block, so MaterialTheme.colors here is
                    // the uniform palette just installed.
                    val containerSpec = ContainerSpec(
                        colors = MaterialTheme.colors.l(),
                        elevated = ContentStyleDefaults.defaultStyle(),
                    )
                    CompositionLocalProvider(LocalContainerSpec provides containerSpec) {
                        // Selection colours are provided innermost so that they are built from
                        // that same uniform palette.
                        ProvideTextSelectionColors(content)
                    }
                }
            }
        }

    }
}


// Material colors with every slot set to the same colour.
fun selectionColorsOf(
    backgroundColor: Color = Color.Companion.f()
): Colors {

    // The twelve colour arguments fill Material's colour slots in the Colors constructor's order.
    // The final true sets isLight, so the palette counts as light whatever colour is passed.
    return Colors(
        backgroundColor,
        backgroundColor,
        backgroundColor,
        backgroundColor,
        backgroundColor,
        backgroundColor,
        backgroundColor,
        backgroundColor,
        backgroundColor,
        backgroundColor,
        backgroundColor,
        backgroundColor,
        true

    )
}
