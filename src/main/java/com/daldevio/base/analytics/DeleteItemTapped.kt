/*
 * Button-tap event for deleting an item, identified by its product id and product variant id, both
 * sent as integers.
 */
package com.daldevio.base.analytics

class DeleteItemTapped(
    source: DefaultScreenViewedEvent,
    productId: Int,
    productVariantId: Int,
    buttonText: String = "Delete item"
) : DefaultButtonTappedEvent(
    source = source,
    buttonText = buttonText,
    customProperties = mapOf(
        "product_id" to productId,
        "product_variant_id" to productVariantId,
    )
)
