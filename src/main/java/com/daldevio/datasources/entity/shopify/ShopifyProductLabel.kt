/*
 * Converts product tags or display text into one of four labels, with each entry pairing its tag
 * with its display text.
 */
package com.daldevio.datasources.entity.shopify

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.Serializable

@Parcelize
@Serializable
enum class ShopifyProductLabel(val rawValue: String, val label: String): Parcelable {
    SOLD_OUT("__label:Sold out", "Sold out"),
    BEST_SELLER("__label:Best seller", "Best seller"),
    NEW("__label:New", "New"),
    SEASONAL("__label:Seasonal", "Seasonal");

    companion object {
        fun fromLabelString(labelString: String): ShopifyProductLabel? {
            return entries.find { labelString == it.label }
        }

        fun fromTags(tags: List<String>): ShopifyProductLabel? {
            // The first match in declaration order wins, so tags holding both the sold-out and new
            // tags yield SOLD_OUT.
            return entries.find { tags.contains(it.rawValue) }
        }
    }
}
