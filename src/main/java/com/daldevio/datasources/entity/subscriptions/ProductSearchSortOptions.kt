/*
 * Maps each sort choice to the raw string kept in rawValue.
 */
package com.daldevio.datasources.entity.subscriptions

enum class ProductSearchSortOptions(val rawValue: String) {
    FEATURED("featured"),
    BEST_SELLING("bestSelling"),
    PRICE_HIGH_TO_LOW("priceDescending"),
    PRICE_LOW_TO_HIGH("priceAscending"),
    NEWEST("newest");

}
