package com.daldevio.designsystem.components

import androidx.compose.animation.animateColorAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.daldevio.designsystem.theme.PuraTheme
import com.daldevio.base.R
import kotlin.math.max
import kotlin.math.min

/**
 *
 * A circular toggle button composable.
 *
 * The button changes its colors based on whether it is in a selected state.
 *
 * When selected:
 * - The background takes the app's information color,
 * - Text change its color to the app's white color,
 * - No border is drawn.
 *
 * When not selected:
 * - The background becomes transparent,
 * - A border drawn using the app's black color is rendered around the button.
 *
 * States' transition is animated.
 *
 * When "clickable" is set to false, the button is drawn in a disabled state. In this mode:
 * - The content stays centered inside the button,
 * - A semi-transparent filter overlays the button.
 *
 * @param text The text displayed inside the button.
 * @param selected Controls whether the button is shown in its selected or unselected state.
 * @param onClick Callback triggered when the button is clicked. Ignored if "clickable" is false.
 * @param modifier Modifier to be applied to the button layout.
 * @param clickable Enables or disables interactions with the button (clicks, visuals adjustments).
 *
 * */
@Composable
fun CircularToggleButton(
    text: String,
    selected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    clickable: Boolean = true,
) {
    val borderColor: State<Color> = animateColorAsState(
        targetValue = if (selected) Color.Transparent else colorResource(R.color.pura_black),
        label = "btnBorderColorAnim"
    )
    val backgroundColor: State<Color> = animateColorAsState(
        targetValue = if (selected) colorResource(R.color.system_information) else Color.Transparent,
        label = "btnBgColorAnim"
    )
    val textColor: State<Color> = animateColorAsState(
        targetValue = if (selected) colorResource(R.color.white) else colorResource(R.color.pura_black),
        label = "btnTextColorAnim"
    )
    val border1: Dp = PuraTheme.globalDimens.border1
    // Example: a fontScale of 0.85 keeps the base size (1x), 1.1 gives 1.1x, and 1.5 is capped at
    // 1.25x.
    val fontScale = LocalDensity.current.fontScale
    // The button grows with the font scale, clamped between 1x and 1.25x
    val sizeModifier: Modifier =
            modifier
                .size(dimensionResource(R.dimen.circular_toggle_button_size) * max(1f, min(1.25f, fontScale)))
                .clip(CircleShape)
    // The ring is drawn first and the fill second, so an opaque fill hides the ring. Because the
    // circle clip comes before this draw, only the inner half of the stroke shows, about border1 /
    // 2 wide.
    val drawBehind: Modifier =
            sizeModifier.drawBehind {
                val outlineX: Float = border1.toPx()
                // The animated States are read inside the draw lambda, so colour changes during
                // the animation only trigger a redraw, not a recomposition.
                drawCircle(
                    color = borderColor.value,
                    style = Stroke(outlineX)
                )
                drawCircle(
                    color = backgroundColor.value
                )
            }
    // With clickable set to false, no click handler is attached, so onClick is never called and no
    // ripple appears.
    val clickeableModifier: Modifier = if (clickable) drawBehind.clickable(onClick = onClick) else drawBehind

    Box(
        modifier = clickeableModifier,
        contentAlignment = Alignment.Center,
    ) {
        // Reading textColor here recomposes this content on every frame of the colour animation.
        val style: TextStyle = PuraTheme.typography.bodySmallSemiBold.copy(color = textColor.value)
        // Text is kept to one line, and any overflow is cut at the circle edge by the parent's
        // clip.
        Text(
            text = text,
            style = style,
            overflow = TextOverflow.Visible,
            maxLines = 1
        )
        // The overlay is placed after the Text so it covers both text and fill. It is clipped to
        // the same circle.
        if (!clickable) {
            Box(
                Modifier
                    .background(Color.White.copy(alpha = 0.7f))
                    .fillMaxSize()
            )
        }
    }
}

@Preview(showBackground = true)
@Composable
fun TimeToggleButtonPreview() {
    PuraTheme {
        Column(
            verticalArrangement = Arrangement.spacedBy(12.dp),
            modifier = Modifier.padding(16.dp)
        ) {
            val texts: List<String> = listOf("1S", "1M", "6M", "YTD", "1Y", "ALL")
            // Starts with "1M" selected.
            var selectedIndex: Int by remember { mutableIntStateOf(1) }
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                modifier = Modifier.fillMaxWidth()
            ) {
                for (i: Int in texts.indices) {
                    CircularToggleButton(
                        text = texts[i],
                        selected = (selectedIndex == i),
                        onClick = { selectedIndex = i }
                    )
                }
            }
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                modifier = Modifier.fillMaxWidth()
            ) {
                for (i: Int in texts.indices) {
                    // This row mirrors the selection of the first row, but its clicks are ignored.
                    CircularToggleButton(
                        text = texts[i],
                        selected = (selectedIndex == i),
                        clickable = false,
                        onClick = { selectedIndex = i }
                    )
                }
            }
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                modifier = Modifier.fillMaxWidth()
            ) {
                for (i: Int in texts.indices) {
                    // The selection is inverted here, so every button except the chosen one is
                    // drawn as selected.
                    CircularToggleButton(
                        text = texts[i],
                        selected = (i != selectedIndex),
                        onClick = { selectedIndex = i }
                    )
                }
            }
        }
    }
}
