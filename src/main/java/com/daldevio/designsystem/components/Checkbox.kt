/*
 * Draws a rounded square toggle whose fill and border colors are picked from the given
 * CheckboxColors by the checked flag, and which on click reports the negated flag to the caller
 * without holding any state itself. When checked, a centered canvas draws a stroked tick scaled to
 * that canvas's size. DefaultCheckBox wraps it with theme colors, a fixed outer size, inner
 * padding and an accessibility description.
 */
package com.daldevio.designsystem.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CheckboxColors
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.Dp

import com.daldevio.designsystem.theme.PuraTheme

@Composable
fun Checkbox(
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit,
    modifier: Modifier = Modifier,
    strokeWidth: Dp = PuraTheme.globalDimens.checkboxStrokeWidth,
    colors: CheckboxColors,
) {

    // The reported value is derived from the checked argument, so the caller must store it and
    // pass it back in; otherwise every click reports the same value.
    val onCheckedChangeInvoker = { onCheckedChange(!checked) }

    // Clipping comes before the background so the fill keeps the rounded corners, and the border
    // uses the same shape so the outline matches the fill.
    Box(
        modifier = modifier
            .clip(RoundedCornerShape(PuraTheme.globalDimens.cornerRadiusExtraSmall))
            .background(
                if (checked) colors.checkedBoxColor else colors.uncheckedBoxColor,
            )
            .border(
                border = BorderStroke(
                    strokeWidth,
                    if (checked) colors.checkedBorderColor else colors.uncheckedBorderColor,
                ),
                shape = RoundedCornerShape(PuraTheme.globalDimens.cornerRadiusExtraSmall),
            )
            .clickable(
                onClick = onCheckedChangeInvoker,
            ),
        contentAlignment = Alignment.Center,
    ) {
        if (checked) {
            // The canvas is half the box's width and height and centered by contentAlignment, so a
            // 16dp box gives an 8dp tick area.
            Canvas(
                modifier = Modifier.fillMaxSize(
                    0.5f,
                ),
            ) {
                drawCheckmark(strokeWidth, this)
            }
        }
    }
}



@Composable
fun DefaultCheckBox(
    modifier: Modifier = Modifier,
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit,
    checkBoxContentDescription: String,
) {
    val disabledColor =
        PuraTheme.colors.button.copy(
            alpha = 0.4f,
        )
    
    // Size fixes the outer bounds at space24, and the padding that follows insets the colored,
    // clickable box inside those bounds.
    Checkbox(
        checked = checked,
        onCheckedChange = onCheckedChange,
        modifier = modifier
            .semantics {
                contentDescription = checkBoxContentDescription
            }
            .size(
                PuraTheme.globalDimens.space24,
            )
            .padding(
                PuraTheme.globalDimens.paddingXxsmall,
            ),
        colors = CheckboxDefaults.colors(
            checkedColor = PuraTheme.colors.button,
            uncheckedColor = PuraTheme.colors.button,
            checkmarkColor = PuraTheme.colors.onButton,
            disabledCheckedColor = disabledColor,
            disabledUncheckedColor = disabledColor,
        ),
    )
}

/**
 * Builds a three-point path from the scope's size: left edge at mid-height, down to 35% of the
 * width near the bottom, then up to the right edge near the top; for 10x12 px that is (0,6),
 * (3.5,10), (10,1.2).
 */
private fun drawCheckmark(
    strokeWidth: Dp,
    drawScope: DrawScope,
) {
    val width = drawScope.size.width
    val height = drawScope.size.height

    val checkPath = Path().apply {
        moveTo(
            0f,
            height * 0.5f,
        )
        lineTo(
            width * 0.35f,
            height - height / 6,
        )
        lineTo(
            width,
            height * 0.1f,
        )
    }

    // Draw regular checkmark
    drawScope.drawPath(
        path = checkPath,
        color = Color.White,
        style = Stroke(
            width = with(drawScope) {
                // Converts with the scope's density before scaling, so a 2dp stroke at density 2
                // becomes 4px and then a 6px line.
                strokeWidth.toPx()
            } * 1.5f,
        ),
    )
}
