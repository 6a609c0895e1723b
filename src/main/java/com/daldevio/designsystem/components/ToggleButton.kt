/*
 * Draws a two-option toggle: a rounded track with an indicator pill that slides between halves,
 * and two equal-width tappable labels. One transition keyed on selectedIndex drives the
 * indicator's position and both label colors with springs, so they move together. The caller owns
 * the index: taps only report 0 or 1 through onSelectionChanged. Labels go through a helper that
 * upper-cases the first character and caps font scaling with WithCappedFontScale.
 */
package com.daldevio.designsystem.components

import androidx.compose.animation.animateColor
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.updateTransition
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Density
import com.daldevio.designsystem.theme.PuraTheme
import java.util.Locale
import kotlin.math.max
import kotlin.math.min

/**
 * Stateless: the shown selection changes only when the caller passes a new selectedIndex. Only
 * parity is read, so 2 selects the first option and 3 the second; -1 also selects the second
 * because -1 % 2 is -1, not 0.
 */
@Composable
fun ToggleButton(
    selectedIndex: Int,
    onSelectionChanged: (Int) -> Unit,
    texts: Pair<String, String>,
    modifier: Modifier = Modifier,
    colors: ToggleButtonColors = DefaultToggleButtonColors.default(),
    dimensions: ToggleButtonDimensions = DefaultToggleButtonDimensions.default(),
    style: TextStyle = PuraTheme.typography.button,
) {
    val strokeWidthDp = dimensions.strokeWidthDp
    val buttonHeight = dimensions.buttonHeight
    val cornerRadiusDp = dimensions.cornerRadiusDp

    val selectedTextColor = colors.selectedTextColor
    val unselectedTextColor = colors.unselectedTextColor
    val backgroundColor = colors.backgroundColor
    val selectedBackgroundColor = colors.selectedBackgroundColor
    val selectedStrokeColor = colors.selectedStrokeColor

    val transition = updateTransition(
        targetState = selectedIndex,
        label = "ToggleAnim"
    )

    // Left edge of the indicator as a fraction of the row width. With the indicator 0.52 wide,
    // 0.48 puts its right edge exactly at the row's end: for a 200px row it spans 96px to 200px.
    val selectionOffset by transition.animateFloat(
        transitionSpec = { spring() },
        label = "ToggleOffsetAnim"
    ) { state ->
        if (state % 2 == 0) 0f else 0.48f
    }

    // The two color animations are mirror images, so at rest exactly one label has the selected
    // color.
    val button1TextColor by transition.animateColor(
        transitionSpec = { spring() },
        label = "ToggleBtn1TextColorAnim"
    ) { state ->
        if (state % 2 == 0) selectedTextColor else unselectedTextColor
    }

    val button2TextColor by transition.animateColor(
        transitionSpec = { spring() },
        label = "ToggleBtn2TextColorAnim"
    ) { state ->
        if (state % 2 == 0) unselectedTextColor else selectedTextColor
    }

    // Painting in drawBehind on the caller's modifier uses the row's measured size and sits under
    // the labels, so the indicator can move without relayout.
    val buttonBackgroundModifier = modifier
        .drawBehind {
            // The radius equals the full height, more than half of it, so the ends of the track
            // and indicator render as semicircles.
            val cornerRadius = CornerRadius(size.height)
            // The selected indicator is slightly wider than half the row.
            val selectedButtonWidthFraction = 1.04f / 2f
            val selectedIndicatorSize = Size(
                size.width * selectedButtonWidthFraction,
                size.height
            )

            val selectedIndicatorOffset = Offset(
                size.width * selectionOffset,
                0f
            )

            // Draw order matters: track first, then the indicator fill, then its outline last so
            // the fill does not cover the stroke.
            drawRoundRect(
                color = backgroundColor,
                cornerRadius = cornerRadius
            )
            drawRoundRect(
                color = selectedBackgroundColor,
                topLeft = selectedIndicatorOffset,
                size = selectedIndicatorSize,
                cornerRadius = cornerRadius
            )
            drawRoundRect(
                color = selectedStrokeColor,
                topLeft = selectedIndicatorOffset,
                size = selectedIndicatorSize,
                cornerRadius = cornerRadius,
                style = Stroke(width = strokeWidthDp.toPx())
            )
        }

    Row(
        modifier = buttonBackgroundModifier,
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        // Shared by both cells; weight(1f) gives each exactly half the width, and the fixed height
        // sets the row's height.
        val buttonModifier = Modifier
            .weight(1f)
            .height(buttonHeight)
            .background(
                color = Color.Unspecified,
                shape = RoundedCornerShape(cornerRadiusDp)
            )

        Box(
            modifier = buttonModifier
                .clickable(interactionSource = null, indication = null) { onSelectionChanged(0) }
                .semantics { contentDescription = texts.first },
            contentAlignment = Alignment.Center
        ) {
            ToggleButtonText(
                text = texts.first,
                style = style,
                color = button1TextColor
            )
        }

        Box(
            modifier = buttonModifier
                .clickable(interactionSource = null, indication = null) { onSelectionChanged(1) }
                .semantics { contentDescription = texts.second },
            contentAlignment = Alignment.Center
        ) {
            ToggleButtonText(
                text = texts.second,
                style = style,
                color = button2TextColor
            )
        }
    }
}

@Composable
private fun ToggleButtonText(text: String, style: TextStyle, color: Color) {
    // Text scales with the user's setting up to 1.4x, limiting how far labels grow within the
    // fixed button height.
    WithCappedFontScale(1.4f) {
        // Empty text is passed through because text[0] would throw on it.
        val capitalizedText = if (text.isNotEmpty()) {
            // Only the first character is upper-cased and the rest is kept; Locale.ROOT makes the
            // result the same on every device language.
            text[0].toString().uppercase(Locale.ROOT) + text.substring(1)
        } else text
        val finalTextStyle = style.copy(color = color)
        // One line only: longer labels are cut with an ellipsis instead of wrapping past the
        // button height.
        Text(
            text = capitalizedText,
            modifier = Modifier.padding(horizontal = PuraTheme.globalDimens.paddingXsmall),
            textAlign = TextAlign.Center,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            style = finalTextStyle
        )
    }
}

@Preview(showBackground = true, backgroundColor = 0xFFFFFF)
@Composable
fun ToggleButtonPreview() {
    // The theme wrapper is needed because the default style reads PuraTheme.typography.
    PuraTheme {
        ToggleButton(
            selectedIndex = 0,
            onSelectionChanged = { },
            texts = Pair("English", "Español")
        )
    }
}

/**
 * Overrides LocalDensity only for content; composables outside it keep the device font scale.
 */
@Composable
fun WithCappedFontScale(
    maxFontScale: Float,
    content: @Composable () -> Unit
) {
    val density = LocalDensity.current
    // Don't shrink below the system floor (1.0), don't exceed cap.
    val capped = max(1f, min(density.fontScale, maxFontScale))
    // Keep the existing density; only swap fontScale.
    CompositionLocalProvider(
        LocalDensity provides Density(
            density = density.density,
            fontScale = capped
        ),
        content = content
    )
}
