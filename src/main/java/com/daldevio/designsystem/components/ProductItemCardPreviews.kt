/*
 * Defines icon slot contents for a product card's quantity counter and a preview of
 * ProductItemCard filled with fixed sample values inside PreviewsTheme. Both icons take their size
 * from one dimension resource, so the minus and plus glyphs render at equal size.
 */
package com.daldevio.designsystem.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource

import com.daldevio.base.R.dimen as DimenIds
import com.daldevio.base.R.drawable as DrawableIds
import com.daldevio.base.R.string as StringIds

/**
 * No-op RowScope content for row slots that should stay empty.
 */
private val emptyRowContent: @Composable RowScope.() -> Unit = {}

/**
 * Decrease glyph loaded through vectorResource; its contentDescription comes from a string
 * resource for accessibility.
 */
private val decreaseIconContent: @Composable () -> Unit = {
    Icon(
        imageVector = ImageVector.vectorResource(DrawableIds.ic_minus_16),
        contentDescription = stringResource(StringIds.cd_product_item_cart_quantity_counter_decrease),
        modifier = Modifier.size(dimensionResource(DimenIds.product_item_cart_quantity_counter_icon_size)),
    )
}

/**
 * Increase glyph loaded through painterResource instead, sized from the same dimen as the decrease
 * icon.
 */
private val increaseIconContent: @Composable () -> Unit = {
    Icon(
        painter = painterResource(DrawableIds.ic_add_16),
        contentDescription = stringResource(StringIds.cd_product_item_cart_quantity_counter_increase),
        modifier = Modifier.size(dimensionResource(DimenIds.product_item_cart_quantity_counter_icon_size)),
    )
}


@PreviewWidthM
@Composable
fun ProductItemCardPreview() = PreviewsTheme {
    // Price and calories are passed as preformatted strings, and the no-op onQuantityChange
    // discards any quantity change.
    ProductItemCard(
        imageUrl = "",
        productName = "Mint Leaves",
        productContent = "Allos",
        priceAmount = "16.99",
        productCalories = "20.99",
        quantityToOrder = 1,
        onQuantityChange = {},
        minQuantity = 10,
    )
}
