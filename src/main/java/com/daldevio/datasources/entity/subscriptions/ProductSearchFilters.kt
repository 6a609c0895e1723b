/*
 * Holds the selected search filter values for each category, and its custom serializer writes them
 * as a list of key and values entries.
 */
package com.daldevio.datasources.entity.subscriptions

import kotlinx.serialization.Serializable

@Serializable(with = ProductSearchFiltersSerializer::class)
data class ProductSearchFilters(
    val scentType: List<String> = emptyList(),
    val brand: List<String> = emptyList(),
    val mood: List<String> = emptyList(),
    val strength: List<String> = emptyList(),
    val groups: List<ProductGroup> = emptyList(),
) {
    /**
     * Returns five pairs in a fixed order, scent type through group, and keeps empty lists. Groups
     * become their value strings, so filters with nothing selected still give five pairs, each
     * with an empty list.
     */
    fun toMap(): List<Pair<String, List<String>>> {
        return listOf(
            KEY_SCENT_TYPE to scentType,
            KEY_BRAND to brand,
            KEY_MOOD to mood,
            KEY_STRENGTH to strength,
            KEY_GROUP to groups.map { it.value }
        )
    }

    companion object {
        const val KEY_SCENT_TYPE = "Scent_Type"
        const val KEY_BRAND = "brand"
        const val KEY_MOOD = "mood"
        const val KEY_STRENGTH = "Strength"
        const val KEY_GROUP = "Group"
    }
}
