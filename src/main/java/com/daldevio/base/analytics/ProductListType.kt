/*
 * Kinds of product list, each with the lowercase string that ProductListItemTapped places in
 * list_type.
 */
package com.daldevio.base.analytics

enum class ProductListType(val value: String) {
    FAVORITES("favorites"),
    QUEUE("queue"),
    CUSTOM("custom")
}
