/*
 * Tap on an item in a product list, recording the list type's string value, the list name, the
 * item count and the tapped item's position.
 */
package com.daldevio.base.analytics

class ProductListItemTapped(
    source: DefaultScreenViewedEvent,
    listType: ProductListType,
    listName: String,
    itemsCount: Int,
    position: Int,
    buttonText: String = "Product list item"
) : DefaultButtonTappedEvent(
    source = source,
    buttonText = buttonText,
    customProperties = mapOf(
        "list_type" to listType.value,
        "list_name" to listName,
        "items_count" to itemsCount,
        "position" to position
    )
)
