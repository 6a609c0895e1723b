/*
 * Draws a two-option segmented toggle whose selection is owned by the caller. A transition keyed
 * on selectedIndex animates three values: the horizontal position of the highlight and the text
 * color of each label. The Row paints the track and the sliding highlight behind its children
 * through drawToggleBackground. Each half reports its own fixed index through onSelectionChanged.
 */
package unnamed

import androidx.compose.animation.animateColor
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.updateTransition
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics

/**
 * Only the parity of selectedIndex is used, so even values select the first option and odd values
 * the second. For example, 2 acts like 0, and -1 acts like 1 because -1 % 2 is -1 in Kotlin.
 */
@Composable
fun ToggleButton(
    selectedIndex: Int,
    onSelectionChanged: (index: Int) -> Unit,
    texts: Pair<String, String>,
    modifier: Modifier = Modifier,
) {
    val selectedStrokeWidth = dimensionResource(R.dimen.toggle_button_selected_stroke_width)
    val buttonHeight = dimensionResource(R.dimen.toggle_button_height)
    val selectedCornerSize = dimensionResource(R.dimen.toggle_button_corner_radius)
    val colors = AppTheme.colors
    val primaryColor = colors.primary
    // The unselected label uses the primary color at 40% alpha, while the selected label uses it
    // fully opaque.
    val dimmedPrimary = primaryColor.copy(alpha = 0.4f)
    val backgroundColor = colorResource(ColorTokens.toggle_button_bg)
    val selectedBackgroundColor = colorResource(ColorTokens.toggle_button_selected_bg)
    val selectedBorderColor = colorResource(ColorTokens.toggle_button_selected_stroke)
    // When the caller passes a new index, the offset and both text colors animate toward their new
    // targets together on this one transition.
    val transition = updateTransition(selectedIndex, label = "ToggleAnim")
    // This is the fraction of the width where the highlight starts, 0 for the first option and
    // 0.48 for the second. With a highlight width of 0.52, the second position spans 0.48 to 1.0
    // and ends flush at the right edge.
    val offset by transition.animateFloat(
        label = "ToggleOffsetAnim",
    ) { if (it % 2 == 0) 0f else 0.48f }
    val btn1TextColor by transition.animateColor(
        label = "ToggleBtn1TextColorAnim",
    ) { if (it % 2 == 0) primaryColor else dimmedPrimary }
    val btn2TextColor by transition.animateColor(
        label = "ToggleBtn2TextColorAnim",
    ) { if (it % 2 != 0) primaryColor else dimmedPrimary }

    Row(
        modifier = modifier.drawBehind {
            drawToggleBackground(
                backgroundColor,
                selectedBackgroundColor,
                selectedStrokeWidth.toPx(),
                selectedBorderColor,
                offset,
            )
        }
    ) {
        // weight(1f) splits the row into two equal halves. The transparent background only applies
        // the rounded shape and adds no visible fill.
        val btnModifier = Modifier
            .weight(1f)
            .height(buttonHeight)
            .background(Color.Transparent, RoundedCornerShape(selectedCornerSize))

        Box(
            modifier = btnModifier
                .clickable(interactionSource = null, indication = null) { onSelectionChanged(0) }
                .semantics { contentDescription = texts.first },
            contentAlignment = Alignment.Center
        ) {
            ButtonText(
                text = texts.first,
                style = AppTheme.typography.labelLarge.copy(color = btn1TextColor)
            )
        }
        Box(
            modifier = btnModifier
                .clickable(interactionSource = null, indication = null) { onSelectionChanged(1) }
                .semantics { contentDescription = texts.second },
            contentAlignment = Alignment.Center
        ) {
            ButtonText(
                text = texts.second,
                style = AppTheme.typography.labelLarge.copy(color = btn2TextColor)
            )
        }
    }
}

/**
 * The three layers are drawn in order: the full track, then the highlight fill, then the highlight
 * border on top of the fill.
 */
private fun DrawScope.drawToggleBackground(
    backgroundColor: Color,
    selectedBackgroundColor: Color,
    selectedStrokeWidth: Float,
    selectedBorderColor: Color,
    offset: Float,
) {
    val size = size
    // fully rounded ends: the corner radius equals the height
    val cornerRadius = CornerRadius(size.height, size.height)
    // For a 200px width, the offset is 0px for the first option and 96px for the second.
    val offsetX = size.width * offset
    // At 0.52 of the width, the highlight is slightly wider than half and crosses the midline by
    // 0.02 of the width in either position. At 200px it is 104px wide.
    val selectedWidth = size.width * 0.52f
    // draw background
    this.drawRoundRect(
        color = backgroundColor,
        topLeft = Offset.Zero,
        size = size,
        cornerRadius = cornerRadius,
    )
    // draw selected background
    this.drawRoundRect(
        color = selectedBackgroundColor,
        topLeft = Offset(offsetX, 0f),
        size = Size(selectedWidth, size.height),
        cornerRadius = cornerRadius,
    )
    // draw selected border
    this.drawRoundRect(
        color = selectedBorderColor,
        topLeft = Offset(offsetX, 0f),
        size = Size(selectedWidth, size.height),
        cornerRadius = cornerRadius,
        style = Stroke(width = selectedStrokeWidth)
    )
}
