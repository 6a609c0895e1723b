package com.daldevio.designsystem.components.shimmer

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import com.daldevio.designsystem.theme.PuraTheme

/**
 * A composable that displays a placeholder with a shimmer effect.
 * It takes a [Brush], which is expected to be from [createShimmerBrush].
 *
 * @param brush The brush to paint the background with, creating the shimmer effect.
 * @param modifier The modifier to be applied to the layout.
 * @param padding The horizontal padding for the placeholder.
 * @param cornerRadius The corner radius of the placeholder.
 */
@Composable
internal fun ShimmerPlaceholder(
    brush: Brush,
    modifier: Modifier = Modifier,
    padding: Dp = PuraTheme.globalDimens.paddingSmall,
    cornerRadius: Dp = PuraTheme.globalDimens.cornerRadiusSmall
) {
    // The caller's modifier applies first, outside this chain. The horizontal padding comes before
    // clip and background, so the rounded shape and brush cover only the inset area. The Box has
    // no content, so without a caller height it takes the minimum height.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .heightIn(min = PuraTheme.globalDimens.paddingLarge)
            .padding(horizontal = padding)
            .clip(RoundedCornerShape(cornerRadius))
            .background(brush)
    )
}

@Preview
@Composable
private fun ShimmerPlaceholderPreview() {
    PuraTheme {
        ShimmerPlaceholder(
            brush = createShimmerBrush(
                animationState = rememberShimmerAnimationState(
                    height = ShimmerBrushDefaults.HeightOfShimmerBrush,
                    animated = true,
                )
            )
        )
    }
}
