/*
 * Maps each kind of product list to the raw string value used for it.
 */
package com.daldevio.datasources.entity.productlists

enum class ProductListType(val rawValue: String) {
    QUEUE("autoSwapQueue"),
    FAVORITES("like"),
    CUSTOM("customCollection");

    companion object {
        /**
         * Matching is exact and case-sensitive, so "like" gives FAVORITES, while "Like" or any
         * unknown string throws instead of returning null.
         */
        internal fun fromApiValue(value: String): ProductListType {
            return entries.firstOrNull { it.rawValue == value }
                ?: throw IllegalArgumentException("Unknown ProductListType: $value")
        }
    }
}
