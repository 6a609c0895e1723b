/*
 * Draws a numbered tip as a row: the number sits inside a filled, outlined circle, followed by
 * description content. TipText wraps TipTextContent and supplies a plain styled Text as the
 * description, while TipTextContent accepts any composable there. By default the number is black
 * on cream, and strokeColor defaults to the fill color, so the outline only shows when a different
 * strokeColor is passed.
 */
package unnamed

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource

@Composable
fun TipTextContent(
    modifier: Modifier,
    tipNumber: String,
    numberColor: Color = colorResource(ColorTokens.black),
    backgroundColor: Color = colorResource(ColorTokens.cream),
    strokeColor: Color = backgroundColor,
    verticalAlignment: Alignment.Vertical = Alignment.CenterVertically,
    tipDescriptionText: @Composable () -> Unit
) {
    val paddingSmall = dimensionResource(DimenResIds.padding_small)
    val paddingNormal = dimensionResource(DimenResIds.padding_normal)
    val paddingLarge = dimensionResource(DimenResIds.padding_large)
    val strokeWidth = dimensionResource(DimenResIds.tip_text_stroke_width)
    Row(
        modifier = modifier.padding(top = paddingSmall),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = verticalAlignment
    ) {
        // Padding comes before drawBehind, so the circle is centred on the bare text box and takes
        // no layout space; a 18×24 px box gives radius 12.6 and a 25.2 px circle that spills into
        // the padding.
        Text(
            text = tipNumber,
            modifier = Modifier
                .padding(start = paddingNormal, end = paddingLarge)
                .drawBehind {
                    // Filled circle behind the number, then its outline
                    drawCircle(
                        color = backgroundColor,
                        radius = size.minDimension * 0.7f,
                    )
                    // The outline is drawn after the fill so it lies on top, centred on the same
                    // radius, with its width converted to pixels by the draw scope's density.
                    drawCircle(
                        color = strokeColor,
                        radius = size.minDimension * 0.7f,
                        style = Stroke(width = strokeWidth.toPx())
                    )
                },
            color = numberColor,
            style = AppTheme.typography.contentTextStyle
        )
        // The description follows the number in the same row and is aligned with it by
        // verticalAlignment.
        tipDescriptionText()
    }
}

/**
 * Each default is evaluated per call, so strokeColor follows a custom backgroundColor unless it is
 * given explicitly.
 */
@Composable
fun TipText(
    tipNumber: String,
    tipDescriptionText: String,
    modifier: Modifier = Modifier,
    numberColor: Color = colorResource(ColorTokens.black),
    backgroundColor: Color = colorResource(ColorTokens.cream),
    strokeColor: Color = backgroundColor,
    verticalAlignment: Alignment.Vertical = Alignment.CenterVertically,
) {
    TipTextContent(
        modifier = modifier,
        tipNumber = tipNumber,
        numberColor = numberColor,
        backgroundColor = backgroundColor,
        strokeColor = strokeColor,
        verticalAlignment = verticalAlignment,
        tipDescriptionText = {
            Text(
                text = tipDescriptionText,
                style = AppTheme.typography.description,
            )
        }
    )
}
