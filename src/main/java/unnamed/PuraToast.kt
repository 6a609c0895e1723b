/*
 * Draws a notification bar pinned to the bottom of the available space, with the message on the
 * left and a close button on the right. It keeps no state: only the caller's visible flag decides
 * whether it shows, so the caller must set it false, for example from onCloseClick, to hide it. It
 * slides up over 900 ms with fast-out-slow-in easing when shown and slides back down over 800 ms
 * when hidden.
 */
package unnamed

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.FastOutSlowInEasing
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
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.font.FontWeight

@Composable
fun showToast(text: String, onCloseClick: () -> Unit, visible: Boolean) {
    AnimatedVisibility(
        visible = visible,
        enter = slideInVertically(
            animationSpec = tween(
                durationMillis = 900,
                easing = FastOutSlowInEasing
            ),
            initialOffsetY = { y -> y }
        ),
        exit = slideOutVertically(
            animationSpec = tween(
                durationMillis = 800
            ),
            targetOffsetY = { y -> y }
        )
    ) {
        // The Box fills all space so the Row can align itself to BottomCenter; the Row's own align
        // overrides the TopStart default.
        Box(
            modifier = Modifier
                .padding(horizontal = AppTheme.dimens.medium)
                .padding(bottom = AppTheme.dimens.large)
                .fillMaxSize(),
            contentAlignment = Alignment.TopStart
        ) {
            Row(
                modifier = Modifier
                    .background(
                        color = colorResource(ColorResources2.global_floating_notification_background),
                        shape = RoundedCornerShape(AppTheme.dimens.cornerRadius)
                    )
                    .align(Alignment.BottomCenter)
                    .wrapContentHeight()
                    .fillMaxWidth()
                    .padding(vertical = AppTheme.dimens.icon)
                    .padding(horizontal = AppTheme.dimens.medium),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = text,
                    modifier = Modifier.weight(1f),
                    color = AppTheme.colors.onSurface,
                    fontSize = AppTheme.dimens.bodyFontSize,
                    lineHeight = AppTheme.dimens.bodyLineHeight,
                    style = AppTheme.typography.body.copy(fontWeight = FontWeight.Normal),
                )

                CloseButton(
                    onClick = onCloseClick,
                    modifier = Modifier.size(AppTheme.dimens.icon),
                    color = AppTheme.colors.onSurface
                )
            }
        }
    }
}
