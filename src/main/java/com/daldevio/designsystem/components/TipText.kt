/*
 * Draws a numbered tip: a number over a filled, outlined circle, followed by description content
 * in a row. The three TipText overloads chain together. The plain-string one fixes the description
 * style to the theme body and passes it to the styled one. That one wraps the string in a Text and
 * hands it to the slot-based overload, which does all layout and drawing. Stroke color defaults to
 * the circle color, so by default the outline merges with the fill.
 */
package com.daldevio.designsystem.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.tooling.preview.Preview

import com.daldevio.designsystem.theme.PuraTheme

import com.daldevio.base.R

/**
 * Uses the default colors, so the stroke equals the cream fill and no separate outline shows.
 */
@Preview(showBackground = true, backgroundColor = 0xFFFFFF)
@Composable
fun TipTextPreview() {
    PuraTheme {
        TipText(
            tipNumber = "1",
            tipDescriptionText = "Using an inhaler in two to three months alters the scents of a fragrance, so I prefer mists"
        )
    }
}

/**
 * Distinct fill and stroke colors make the outline visible against the fill.
 */
@Preview(showBackground = true, backgroundColor = 0xFFFFFF)
@Composable
fun TipTextPreviewWithStroke() {
    PuraTheme {
        TipText(
            tipNumber = "1",
            tipDescriptionText = "Using an inhaler in two to three months alters the scents of a fragrance, so I prefer mists",
            circleColor = colorResource(id = R.color.golden_yellow),
            strokeColor = colorResource(id = R.color.pink)
        )
    }
}

/**
 * Centers the number vertically against the wrapped description instead of using the default top
 * alignment.
 */
@Preview(showBackground = true, backgroundColor = 0xFFFFFF)
@Composable
fun MultilineTipTextPreviewWithStroke() {
    PuraTheme {
        TipText(
            tipNumber = "1",
            tipDescriptionText = "Using an inhaler in two to three months alters the scents of a fragrance, so I prefer mists",
            strokeColor = colorResource(id = R.color.pink),
            verticalAlignment = Alignment.CenterVertically
        )
    }
}

@Preview(showBackground = true, backgroundColor = 0xFFFFFF)
@Composable
fun TipTextPreviewMultipleTips() {
    PuraTheme {
        // Each TipText adds its own small top padding, which is what spaces stacked tips apart.
        Column {
            TipText(
                tipNumber = "1",
                tipDescriptionText = "Using an inhaler in two to three months alters the scents of a fragrance, so I prefer mists"
            )
            TipText(
                tipNumber = "2",
                tipDescriptionText = "Using an inhaler in two to three months alters the scents of a fragrance, so I prefer mists"
            )
        }
    }
}

@Preview(showBackground = true, backgroundColor = 0xFFFFFF)
@Composable
fun TipTextWithSpannableTextPreview() {
    PuraTheme {
        // Calls the slot overload directly, so style here applies only to the number, not to the
        // annotated text.
        TipText(
            modifier = Modifier,
            tipNumber = "1",
            style = PuraTheme.typography.bodySemiBold
        ) {
            Text(
                text = buildAnnotatedString {
                    // Only the prefix takes the semi-bold span; the rest uses the Text's default
                    // style.
                    withStyle(style = PuraTheme.typography.bodySemiBold.toSpanStyle()) {
                        append("3. ")
                    }
                    append("Some text")
                }
            )
        }
    }

}

@Composable
fun TipText(
    tipNumber: String,
    tipDescriptionText: String,
    modifier: Modifier = Modifier,
    textColor: Color = colorResource(id = R.color.black),
    circleColor: Color = colorResource(id = R.color.cream),
    strokeColor: Color = circleColor,
    verticalAlignment: Alignment.Vertical = Alignment.Top
) {
    // Naming descriptionStyle makes this call resolve to the overload that has that parameter,
    // rather than back to this one.
    TipText(
        tipNumber = tipNumber,
        tipDescriptionText = tipDescriptionText,
        modifier = modifier,
        textColor = textColor,
        circleColor = circleColor,
        strokeColor = strokeColor,
        verticalAlignment = verticalAlignment,
        descriptionStyle = PuraTheme.typography.body
    )
}

@Composable
fun TipText(
    tipNumber: String,
    tipDescriptionText: String,
    modifier: Modifier = Modifier,
    textColor: Color = colorResource(id = R.color.black),
    circleColor: Color = colorResource(id = R.color.cream),
    strokeColor: Color = circleColor,
    verticalAlignment: Alignment.Vertical = Alignment.Top,
    descriptionStyle: TextStyle = PuraTheme.typography.body,
    numberStyle: TextStyle = PuraTheme.typography.bodySemiBold
) {
    // The modifier is named explicitly because the slot overload gives it no default; numberStyle
    // becomes that overload's style, which styles only the number.
    TipText(
        modifier = modifier,
        tipNumber = tipNumber,
        textColor = textColor,
        circleColor = circleColor,
        strokeColor = strokeColor,
        verticalAlignment = verticalAlignment,
        style = numberStyle
    ) {
        Text(
            text = tipDescriptionText,
            style = descriptionStyle
        )
    }
}

@Composable
fun TipText(
    modifier: Modifier,
    tipNumber: String,
    textColor: Color = colorResource(id = R.color.black),
    circleColor: Color = colorResource(id = R.color.cream),
    strokeColor: Color = circleColor,
    verticalAlignment: Alignment.Vertical = Alignment.Top,
    style: TextStyle = PuraTheme.typography.bodySemiBold,
    tipDescriptionText: @Composable () -> Unit
) {
    // Dimensions are resolved from resources during composition, so they follow the current
    // configuration.
    val smallPadding = dimensionResource(id = R.dimen.padding_small)
    val normalPadding = dimensionResource(id = R.dimen.padding_normal)
    val largePadding = dimensionResource(id = R.dimen.padding_large)
    val strokeWidth = dimensionResource(id = R.dimen.tip_text_stroke_width)

    // The top padding is chained after the caller's modifier, so it sits inside any padding or
    // background the caller set.
    Row(
        modifier = modifier.padding(top = smallPadding),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = verticalAlignment
    ) {
        // drawBehind comes after padding, so its draw size is the text bounds without padding. The
        // circle is centered there with radius 0.7 × height: a 20px-tall number gives a 28px-wide
        // circle that spills into the padding unclipped.
        Text(
            text = tipNumber,
            modifier = Modifier
                .padding(start = normalPadding, end = largePadding)
                .drawBehind {
                    // Filled circle behind the number, then its outline
                    drawCircle(
                        color = circleColor,
                        radius = size.height * 0.7f
                    )
                    // Drawn after the fill so it lies on top. It shares the fill's radius, so half
                    // of the stroke width falls outside the fill edge; the dp width is converted
                    // to pixels with the draw scope's density.
                    drawCircle(
                        color = strokeColor,
                        radius = size.height * 0.7f,
                        style = Stroke(width = strokeWidth.toPx())
                    )
                },
            color = textColor,
            style = style
        )
        // The slot content follows the number in the row, aligned by the same verticalAlignment.
        tipDescriptionText()
    }
}
