/*
 * Shows a dismissible notification bar at the bottom of its space. It slides up into view when
 * visible turns true and back down when visible turns false. The caller owns visibility: the close
 * button only calls onCloseClick, so the toast stays on screen until the caller sets visible to
 * false. The message text and the close icon sit side by side on a rounded, themed background
 * pinned to the bottom of the area the toast fills.
 */
package com.daldevio.designsystem.components

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.LinearOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp

import com.daldevio.designsystem.theme.PuraTheme

import com.daldevio.base.R

@Composable
fun PuraToast(
    text: String,
    onCloseClick: () -> Unit,
    visible: Boolean,
    innerPadding: Dp = PuraTheme.globalDimens.paddingLarge,
    outerPadding: Dp = PuraTheme.globalDimens.paddingNone
) {
    // Both slides use the toast's own full height as the offset ({ it }). It enters from just
    // below its final spot over 900 ms while decelerating, and leaves over 800 ms with tween's
    // default easing.
    AnimatedVisibility(
        modifier = Modifier.padding(horizontal = outerPadding),
        visible = visible,
        enter = slideInVertically(
            animationSpec = tween(
                durationMillis = 900,
                easing = LinearOutSlowInEasing
            )
        ) { it },
        exit = slideOutVertically(animationSpec = tween(800)) { it },
    ) {
        // Fills all available space so the Row can be pinned to its bottom edge, raised by
        // padding44; the horizontal innerPadding adds to the outerPadding already applied outside.
        Box(
            modifier = Modifier
                .padding(horizontal = innerPadding)
                .padding(bottom = PuraTheme.globalDimens.padding44)
                .fillMaxSize(),
            contentAlignment = Alignment.TopStart
        ) {
            // align(BottomCenter) overrides the Box's TopStart alignment for this child. The
            // background is applied before the paddings, so the padding falls inside the coloured
            // shape.
            Row(
                modifier = Modifier
                    .background(
                        colorResource(R.color.global_floating_notification_background),
                        shape = RoundedCornerShape(PuraTheme.globalDimens.cornerRadiusSmall)
                    )
                    .align(Alignment.BottomCenter)
                    .wrapContentHeight()
                    .fillMaxWidth()
                    .padding(vertical = PuraTheme.globalDimens.paddingNormal)
                    .padding(horizontal = PuraTheme.globalDimens.paddingLarge),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // weight(1f) gives the text all the width left after the close button, so long
                // messages wrap instead of pushing the button out of the row.
                Text(
                    text = text,
                    modifier = Modifier.weight(1f),
                    color = PuraTheme.colors.surface,
                    fontSize = PuraTheme.globalDimens.fontSizeBodySmall,
                    lineHeight = PuraTheme.globalDimens.lineHeightBodySmall,
                    style = PuraTheme.typography.bodySmall.copy(fontWeight = FontWeight.Normal)
                )
                CloseButton(
                    onClick = { onCloseClick() },
                    modifier = Modifier.size(PuraTheme.globalDimens.paddingNormal),
                    tint = PuraTheme.colors.surface
                )
            }

        }
    }
}

@Composable
@Preview(showBackground = true)
private fun PuraToastPreview() {
    PuraTheme {
        PuraToast(
            text = "まもなく終了します",
            onCloseClick = { },
            visible = true,
            innerPadding = PuraTheme.globalDimens.paddingLarge,
            outerPadding = PuraTheme.globalDimens.paddingNone
        )
    }
}
