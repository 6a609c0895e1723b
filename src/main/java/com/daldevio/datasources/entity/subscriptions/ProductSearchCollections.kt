/*
 * Enum that pairs each collection constant with the display string stored in value.
 */
package com.daldevio.datasources.entity.subscriptions

enum class ProductSearchCollections(val value: String) {
    ADD_TO_MY_DELIVERIES("Add To My Deliveries"),
    BEST_SELLER("Best Sellers"),
    FRAGRANCES("Fragrances"),
    SWAP_FRAGRANCE("Swap Fragrance"),
}
