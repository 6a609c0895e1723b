/*
 * Reorder event sent through the button-tap base. It records the product id, the variant id and
 * the old and new positions, for example 2 to 0.
 */
package com.daldevio.base.analytics

class DragToReorderEvent(
    source: DefaultScreenViewedEvent,
    productId: Int,
    productVariantId: Int,
    oldPosition: Int,
    newPosition: Int,
    buttonText: String = "Drag to reorder"
) : DefaultButtonTappedEvent(
    source = source,
    buttonText = buttonText,
    customProperties = mapOf(
        "product_id" to productId,
        "product_variant_id" to productVariantId,
        "old_position" to oldPosition,
        "new_position" to newPosition
    )
)
