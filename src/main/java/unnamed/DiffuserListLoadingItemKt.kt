/*
 * Draws a shimmering skeleton of a diffuser list row while real data loads.
 * DiffuserListLoadingItem builds one shimmer brush from the animation state and passes it to every
 * placeholder, so all shapes share the same moving gradient. The row has a half-disc image
 * placeholder on the left, a weighted column in the middle with a name bar above two bay
 * placeholders, and a full-height column of two action squares on the right. All sizes come from
 * dimension resources and the theme's global dimensions, so the layout only changes through those
 * values.
 */
package unnamed

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import com.daldevio.android.R
import com.daldevio.designsystem.components.shimmer.createShimmerBrush
import com.daldevio.designsystem.theme.PuraTheme

/**
 * Fills a square of the action size with the brush, clipped to normal rounded corners. The
 * caller's modifier comes before size, so any padding it adds sits outside the square instead of
 * shrinking it.
 */
@Composable
fun ActionBoxPlaceholder(
    brush: Brush,
    modifier: Modifier = Modifier,
) {
    Box(
        modifier = modifier
            .size(dimensionResource(R.dimen.diffuser_list_item_placeholder_action_size))
            .clip(RoundedCornerShape(PuraTheme.globalDimens.cornerRadiusNormal))
            .background(brush)
    )
}

@Composable
fun BayPlaceholder(
    brush: Brush,
) {
    val bayWidth = dimensionResource(id = R.dimen.diffuser_list_item_bay_size_normal)
    val bayHeight = dimensionResource(id = R.dimen.diffuser_list_item_placeholder_bay_height)
    val textTopPadding = dimensionResource(id = R.dimen.diffuser_list_item_placeholder_bay_text_top_padding)
    val textHeight = dimensionResource(id = R.dimen.diffuser_list_item_placeholder_bay_text_height)
    val bayCornerRadius = PuraTheme.globalDimens.cornerRadiusLarge
    val textCornerRadius = PuraTheme.globalDimens.cornerRadiusNormal

    // Paints two rounded shapes in one draw pass instead of laying out children. First comes a
    // square with bayWidth on each side, drawn from the top-left. Then comes a full-width text bar
    // that starts textTopPadding down and is textHeight tall. The box only reserves bayWidth by
    // bayHeight for layout; the offsets alone place the shapes.
    Box(
        modifier = Modifier
            .size(width = bayWidth, height = bayHeight)
            .drawBehind {
                // This is converted inside the draw scope, which supplies the density. The square
                // uses the width for both sides, so a 48px width gives a 48×48 square.
                val bayWidthPx = bayWidth.toPx()

                drawRoundRect(
                    brush = brush,
                    topLeft = Offset.Zero,
                    size = Size(bayWidthPx, bayWidthPx),
                    cornerRadius = CornerRadius(bayCornerRadius.toPx())
                )

                // A rect at the bottom for the text placeholder
                drawRoundRect(
                    brush = brush,
                    topLeft = Offset(0f, textTopPadding.toPx()),
                    size = Size(bayWidthPx, textHeight.toPx()),
                    cornerRadius = CornerRadius(textCornerRadius.toPx())
                )
            }
    )
}

@Composable
fun DiffuserImagePlaceholder(
    brush: Brush,
) {
    val placeholderImageSize = dimensionResource(id = R.dimen.diffuser_list_item_placeholder_img_size)
    val imageFrameWidth = dimensionResource(id = R.dimen.diffuser_list_item_img_frame_width)

    // The frame is imageFrameWidth wide, but the arc is placeholderImageSize across. Only the
    // circle's right half lands inside the frame. For an 80px size, half is -40px: the circle
    // spans x = -40..40, and the part from 0 to 40 is visible.
    Box(
        modifier = Modifier
            .size(width = imageFrameWidth, height = placeholderImageSize)
            .drawBehind {
                // Shift left by half the image size so the arc's circle is centred on the left edge
                val half = (-placeholderImageSize).toPx() / 2
                // The translation changes the scope's shared draw transform. The finally block
                // below undoes it even if drawArc throws, so later drawing in this scope is not
                // left shifted.
                drawContext.transform.translate(half, 0f)
                try {
                    // Draw the right half of a circle to mimic the real image
                    drawArc(
                        brush = brush,
                        startAngle = -90f,
                        sweepAngle = 180f,
                        useCenter = false,
                        topLeft = Offset.Zero,
                        size = Size(placeholderImageSize.toPx(), placeholderImageSize.toPx())
                    )
                } finally {
                    // Restore the transformation
                    drawContext.transform.translate(-half, -0f)
                }
            }
    )
}

@Composable
internal fun DiffuserListLoadingItem(
    contentPadding: PaddingValues,
    shimmerAnimationState: State<Float>,
) {
    // A single brush for the whole row keeps every placeholder in the same shimmer phase as
    // shimmerAnimationState changes.
    val brush = createShimmerBrush(animationState = shimmerAnimationState)

    // Modifier order matters here. contentPadding comes before the clip and background, so that
    // margin stays uncoloured outside the card. IntrinsicSize.Max sets the row height to the
    // tallest child's intrinsic height, which gives the right column a bounded height to fill. The
    // inner padding leaves out start, so the half-disc image sits flush against the card's left
    // edge.
    Row(
        modifier = Modifier
            .padding(contentPadding)
            .clip(RoundedCornerShape(PuraTheme.globalDimens.cornerRadiusLarge))
            .background(colorResource(id = R.color.diffuser_list_item_placeholder_bg_color))
            .height(IntrinsicSize.Max)
            .wrapContentHeight()
            .fillMaxWidth()
            .padding(
                top = PuraTheme.globalDimens.paddingSmall,
                end = PuraTheme.globalDimens.paddingSmall,
                bottom = PuraTheme.globalDimens.paddingSmall,
            ),
    ) {
        DiffuserImagePlaceholder(brush)
        Spacer(modifier = Modifier.width(PuraTheme.globalDimens.paddingSmall))
        // weight(1f) gives this column all the width left after the image frame, the spacer and
        // the action column are measured.
        Column(modifier = Modifier.weight(1f)) {
            DiffuserNamePlaceholder(brush)
            Spacer(modifier = Modifier.height(PuraTheme.globalDimens.paddingXsmall))
            Row(
                horizontalArrangement = Arrangement.spacedBy(PuraTheme.globalDimens.paddingXsmall),
            ) {
                BayPlaceholder(brush)
                BayPlaceholder(brush)
            }
        }
        // fillMaxHeight with SpaceBetween places the first action box near the top, pushed down by
        // medium padding, and the second at the bottom of the row.
        Column(
            modifier = Modifier.fillMaxHeight(),
            verticalArrangement = Arrangement.SpaceBetween,
        ) {
            ActionBoxPlaceholder(
                brush = brush,
                modifier = Modifier.padding(top = PuraTheme.globalDimens.paddingMedium)
            )
            ActionBoxPlaceholder(brush = brush)
        }
    }
}

/**
 * This is a fixed-size rounded bar for the diffuser name. Its size comes only from resources, so
 * it does not adapt to the column width.
 */
@Composable
fun DiffuserNamePlaceholder(
    brush: Brush,
) {
    Box(
        modifier = Modifier
            .size(
                width = dimensionResource(id = R.dimen.diffuser_list_item_placeholder_name_width),
                height = dimensionResource(id = R.dimen.diffuser_list_item_placeholder_name_height)
            )
            .clip(RoundedCornerShape(PuraTheme.globalDimens.cornerRadiusNormal))
            .background(brush)
    )
}
