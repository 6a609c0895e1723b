/*
 * Draws one fragrance tile: an image loaded from a URL, a circular quantity badge in its top-end
 * corner, and one-line name and subtitle texts below it. The image and badge share a Box so the
 * badge overlaps the image. Three flags decide whether a status strip appears over the bottom-left
 * of the image and which label it holds, with out of stock winning over one-time purchase, and
 * one-time purchase over queue on. The indicator composables are called inside the strip's Row, so
 * whatever they emit is laid out left to right in it. Nothing is remembered; every call rebuilds
 * the tile from its parameters.
 */
package com.daldevio.designsystem.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.daldevio.designsystem.theme.PuraTheme
import com.daldevio.designsystem.utility.AsyncImageWithLoading

import com.daldevio.base.R

// --- Main Component ---

@Composable
fun FragranceShopComponent(
    modifier: Modifier = Modifier,
    fragranceName: String,
    subtitle: String?,
    fragranceImageUrl: String,
    quantity: String?,
    isQueueOn: Boolean = false,
    isOneTimePurchase: Boolean = false,
    isOutOfStock: Boolean = false,
    textColor: Color = colorResource(R.color.grey_charcoal)
) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The Box takes the image's fixed size, so the badge aligned TopEnd sits inside that
        // square over its corner.
        Box {
            // Size is set before padding, so the padding shrinks the drawn area inside the fixed
            // square. The end and top gaps of paddingSmall leave part of the corner free for the
            // badge, and the clip rounds only the padded inner area.
            AsyncImageWithLoading(
                modifier = Modifier
                    .size(PuraTheme.globalDimens.fragranceShopImageSize)
                    .padding(
                        start = 0.dp,
                        end = PuraTheme.globalDimens.paddingSmall,
                        top = PuraTheme.globalDimens.paddingSmall,
                        bottom = 0.dp
                    )
                    .clip(shape = RoundedCornerShape(PuraTheme.globalDimens.cornerRadiusLarge)),
                imageUrl = fragranceImageUrl,
                contentDescription = stringResource(id = R.string.cd_fragrance_image)
            ) { imagePainter ->
                Box(
                ) {
                    // The painter comes from AsyncImageWithLoading's content lambda. Crop fills
                    // the square and trims whatever overflows instead of letterboxing.
                    Image(
                        painter = imagePainter,
                        contentDescription = stringResource(id = R.string.cd_fragrance_image),
                        modifier = Modifier
                            .size(PuraTheme.globalDimens.fragranceShopImageSize),
                        contentScale = ContentScale.Crop
                    )
                    // The strip exists only when at least one flag is set; with all three false
                    // nothing is drawn over the image.
                    if (isQueueOn || isOneTimePurchase || isOutOfStock) {
                        // Only out of stock switches to the dark translucent backing; queue on and
                        // one-time purchase share the light one.
                        val backgroundColor = if (isOutOfStock) {
                            colorResource(id = R.color.black_alpha_60)
                        } else {
                            colorResource(id = R.color.white_alpha_60)
                        }
                        // Rounding only the top-end and bottom-start corners lets the strip's
                        // bottom-start corner match the image's large corner radius.
                        Row(
                            modifier = Modifier
                                .align(Alignment.BottomStart)
                                .background(
                                    color = backgroundColor,
                                    shape = RoundedCornerShape(
                                        topEnd = PuraTheme.globalDimens.cornerRadiusLarge,
                                        bottomStart = PuraTheme.globalDimens.cornerRadiusLarge
                                    )
                                )
                                .padding(
                                    horizontal = PuraTheme.globalDimens.paddingSmall,
                                    vertical = PuraTheme.globalDimens.paddingXsmall
                                ),
                            horizontalArrangement = Arrangement.Start,
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            // The checks run in priority order, so if several flags are true only
                            // one label shows. For example, isOutOfStock and isOneTimePurchase
                            // both true shows only the out-of-stock text.
                            if (isOutOfStock) {
                                OutOfStockIndicator()
                            } else if (isOneTimePurchase) {
                                OneTimePurchaseIndicator()
                            } else {
                                // This branch is reached only when isQueueOn is the flag that
                                // passed the check above.
                                QueueOnIndicator()
                            }
                        }

                    }
                }
            }

            // Quantity badge stays in the layout but is hidden when there is no quantity
            Box(
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .clip(shape = CircleShape)
                    .alpha(if (quantity.isNullOrEmpty()) 0f else 1f)
                    .background(colorResource(id = R.color.whiskey))
                    .size(PuraTheme.globalDimens.fragranceShopQuantitySize)
            ) {
                // A null quantity becomes an empty string, and the alpha of 0 already hides the
                // badge in that case.
                Text(
                    quantity ?: "",
                    modifier = Modifier
                        .align(Alignment.Center),
                    color = PuraTheme.colors.surface,
                    textAlign = TextAlign.Center
                )
            }
        }
        // The end padding sits inside the width cap, so the text gets the image size minus
        // paddingSmall. With a 100dp image and 8dp padding, a long name ellipsizes at 92dp.
        Text(
            fragranceName,
            modifier = Modifier
                .padding(top = PuraTheme.globalDimens.paddingSmall)
                .widthIn(max = PuraTheme.globalDimens.fragranceShopImageSize)
                .padding(end = PuraTheme.globalDimens.paddingSmall),
            color = textColor,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            style = PuraTheme.typography.bodySmall
        )
        // The subtitle is capped at the full image width with no end padding. A null subtitle
        // becomes an empty Text, which still takes one line of height.
        Text(
            subtitle ?: "",
            modifier = Modifier.widthIn(max = PuraTheme.globalDimens.fragranceShopImageSize),
            color = colorResource(id = R.color.grey_clint),
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            style = PuraTheme.typography.caption
        )
    }
}

// --- Private, Stateless Composables ---

@Composable
private fun QueueOnIndicator() {
    Text(
        text = stringResource(id = R.string.queue_on),
        style = PuraTheme.typography.bodySmall
    )
    // The Spacer has no content, so its start padding becomes a fixed paddingSmall gap between the
    // label and the icon.
    Spacer(modifier = Modifier.padding(start = PuraTheme.globalDimens.paddingSmall))
    // The icon is sized to size8 and tinted with the success colour.
    Icon(
        modifier = Modifier
            .size(PuraTheme.globalDimens.size8),
        painter = painterResource(id = R.drawable.ic_toggle_selected),
        tint = colorResource(id = R.color.system_success),
        contentDescription = stringResource(id = R.string.cd_selected_indicator)
    )
}

/**
 * This indicator is text only, with no icon.
 */
@Composable
private fun OneTimePurchaseIndicator() {
    Text(
        text = stringResource(id = R.string.one_time_purchase),
        style = PuraTheme.typography.bodySmall
    )
}

@Composable
private fun OutOfStockIndicator() {
    // This label alone overrides its colour with the theme background colour, to stand against the
    // dark backing chosen above. The other two labels keep bodySmall's colour.
    Text(
        text = stringResource(id = R.string.item_out_of_stock),
        style = PuraTheme.typography.bodySmall.copy(color = PuraTheme.colors.background)
    )
}
