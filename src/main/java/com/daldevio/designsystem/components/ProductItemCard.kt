/*
 * Draws one product row: a square remote image, a column with name, brand, prices and an optional
 * quantity counter, then any trailing content supplied by the caller. ProductItemCard shows the
 * private QuantityCounter only when onQuantityChange is non-null. The counter holds no state of
 * its own. Its buttons go through decrementCount and incrementCount, which check the bounds and
 * report the new value through the callback. The caller must keep the quantity and pass the
 * updated value back in, or the shown number never changes.
 */
package com.daldevio.designsystem.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview

import coil3.compose.AsyncImage
import coil3.request.ImageRequest
import coil3.request.crossfade

import com.daldevio.designsystem.theme.PuraTheme

import com.daldevio.base.R

/**
 * A null onQuantityChange swaps the counter for a fixed-height spacer. maxQuantity defaults to
 * Int.MAX_VALUE, which in effect means no cap. isEnabled reaches only the counter buttons.
 */
@Composable
fun ProductItemCard(
    fragranceImageUrl: String,
    fragranceName: String,
    fragranceBrand: String,
    currentPrice: String,
    originalPrice: String?,
    quantity: Int,
    onQuantityChange: ((Int) -> Unit)?,
    modifier: Modifier = Modifier,
    maxQuantity: Int = Int.MAX_VALUE,
    isEnabled: Boolean = true,
    trailingContent: @Composable RowScope.() -> Unit = {}
) {
    Row(
        modifier =
            modifier
                .fillMaxWidth(),
        verticalAlignment = Alignment.Top,
        horizontalArrangement = Arrangement.Start
    ) {
        // The same drawable is the placeholder while loading and after a failure, so a bad URL
        // still fills the slot. The height comes from a dimension resource and aspectRatio(1f)
        // makes the width match it, giving a square that is cropped to fill and clipped to rounded
        // corners.
        AsyncImage(
            model =
                ImageRequest
                    .Builder(LocalContext.current)
                    .data(fragranceImageUrl)
                    .crossfade(true)
                    .build(),
            contentDescription = fragranceName,
            placeholder = painterResource(R.drawable.shop_fragrance_placeholder),
            error = painterResource(R.drawable.shop_fragrance_placeholder),
            contentScale = ContentScale.Crop,
            modifier = Modifier
                .clip(
                    RoundedCornerShape(
                        PuraTheme.globalDimens.cornerRadius10
                    )
                )
                .height(dimensionResource(R.dimen.product_item_cart_image_height))
                .aspectRatio(1f)
        )

        Spacer(modifier = Modifier.width(PuraTheme.globalDimens.paddingNormal))

        // weight(1f) gives this column whatever width is left once the image, spacer and trailing
        // content are measured, so long text is squeezed here instead of pushing trailingContent
        // off the row.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // With no maxLines the name can wrap over several lines; the ellipsis only applies if
            // the height is limited.
            Text(
                text = fragranceName,
                style = PuraTheme.typography.bodyLarge.copy(
                    fontWeight = FontWeight.Normal
                ),
                overflow = TextOverflow.Ellipsis
            )

            Spacer(modifier = Modifier.height(PuraTheme.globalDimens.paddingXsmall))

            Text(
                text = fragranceBrand,
                style = PuraTheme.typography.bodySmallSemiBold.copy(
                    color = PuraTheme.colors.textSecondary
                ),
                overflow = TextOverflow.Ellipsis
            )

            Spacer(modifier = Modifier.height(PuraTheme.globalDimens.paddingSmallPlus))

            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start
            ) {
                Text(
                    text = currentPrice,
                    style = PuraTheme.typography.bodySmall,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )
                // This gap is added even when there is no original price, leaving a small blank
                // after the current price.
                Spacer(modifier = Modifier.width(PuraTheme.globalDimens.paddingSmall))
                // The original price appears only when given, struck through in the secondary
                // color so it reads as the old price.
                if (originalPrice != null) {
                    Text(
                        text = originalPrice,
                        style = PuraTheme.typography.bodySmall.copy(
                            color = PuraTheme.colors.textSecondary,
                            textDecoration = TextDecoration.LineThrough
                        ),
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1
                    )
                }
            }

            // A non-null callback is what turns the counter on; the Int it receives is the
            // proposed new quantity, not a delta.
            if (onQuantityChange != null)
                QuantityCounter(
                    quantity = quantity,
                    maxQuantity = maxQuantity,
                    onQuantityChange = onQuantityChange,
                    modifier = Modifier.padding(top = PuraTheme.globalDimens.paddingSmallPlus),
                    isEnabled = isEnabled
                ) else
                Spacer(modifier = Modifier.height(PuraTheme.globalDimens.size40))
        }

        // Runs in the outer RowScope, so the caller can use RowScope modifiers such as align on
        // what it places after the text column.
        trailingContent()
    }
}


@Preview(showBackground = true)
@Composable
private fun ProductItemCardPreview() {
    PuraTheme {
    }
}


/**
 * Shows the quantity between two buttons on a rounded linen background; both buttons have the same
 * padding and size and are disabled together through isEnabled.
 */
@Composable
private fun QuantityCounter(
    quantity: Int,
    maxQuantity: Int,
    onQuantityChange: (Int) -> Unit,
    modifier: Modifier = Modifier,
    isEnabled: Boolean = true
) {
    Row(
        modifier =
            modifier
                .clip(RoundedCornerShape(PuraTheme.globalDimens.cornerRadiusSmall))
                .background(colorResource(R.color.primary_linen)),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        IconButton(
            onClick = {
                decrementCount(quantity, onQuantityChange)
            },
            modifier =
                Modifier
                    .padding(
                        start = PuraTheme.globalDimens.paddingSmall,
                        end = PuraTheme.globalDimens.paddingXsmall
                    ).size(
                        size = dimensionResource(
                            id = R.dimen
                                .product_item_cart_quantity_counter_button_size
                        )
                    ),
            enabled = isEnabled
        ) {
        }

        Text(
            text = quantity.toString(),
            style = PuraTheme.typography.bodySmall,
            textAlign = TextAlign.Center
        )

        // Goes through incrementCount, so maxQuantity is enforced here and not by the caller.
        IconButton(
            onClick = {
                incrementCount(quantity, maxQuantity, onQuantityChange)
            },
            modifier =
                Modifier
                    .padding(
                        start = PuraTheme.globalDimens.paddingSmall,
                        end = PuraTheme.globalDimens.paddingXsmall
                    ).size(
                        size = dimensionResource(
                            id = R.dimen
                                .product_item_cart_quantity_counter_button_size
                        )
                    ),
            enabled = isEnabled
        ) {
        }
    }
}

/**
 * Keeps the quantity at 1 or more: from 3 the callback gets 2, and from 1 nothing is called, so
 * this button cannot reduce the item to zero.
 */
private fun decrementCount(quantity: Int, changeCount: (Int) -> Unit) {
    if (quantity > 1) {
        changeCount(quantity.minus(1))
    }
}

/**
 * Calls back only when one more stays within the cap: with quantity 4 and maxQuantity 5 the
 * callback gets 5, and at 5 it is skipped because 6 > 5.
 */
private fun incrementCount(quantity: Int, maxQuantity: Int, changeCount: (Int) -> Unit) {
    if (quantity.plus(1) <= maxQuantity) {
        changeCount(quantity.plus(1))
    }
}
