/*
 * Draws the content into an offscreen layer, then masks it with a vertical alpha gradient, so
 * content fades in from the top edge to topFraction and fades out from bottomFraction to the
 * bottom. The offscreen layer keeps the mask from touching what lies behind. Only the alpha of
 * color matters.
 */
package com.daldevio.designsystem.utility

import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.CompositingStrategy
import androidx.compose.ui.graphics.graphicsLayer

fun Modifier.fadingVerticalEdge(
    topFraction: Float = 0.1f,
    bottomFraction: Float = 0.95f,
    color: Color = Color.White
): Modifier =
    this
        .graphicsLayer(compositingStrategy = CompositingStrategy.Offscreen)
        .drawWithContent {
            // ① draw original content into offscreen bitmap
            drawContent()

            // ② paint transparent over the fade‑zones
            require(topFraction in 0f..1f && bottomFraction in 0f..1f)
            // These checks run on every draw pass, so bad fractions throw IllegalArgumentException
            // while drawing, not when the modifier is built.
            require(topFraction <= bottomFraction)

            // DstIn scales the drawn content by the gradient's alpha. With the defaults on a
            // 1000px-tall node, rows 0–100 fade in and rows 950–1000 fade out.
            drawRect(
                brush = Brush.verticalGradient(
                    0f to Color.Transparent,
                    topFraction to color,           // fully visible
                    bottomFraction to color,        // still fully opaque
                    1f to Color.Transparent
                ),
                blendMode = BlendMode.DstIn         // == ANDs alpha with gradient
            )
        }
