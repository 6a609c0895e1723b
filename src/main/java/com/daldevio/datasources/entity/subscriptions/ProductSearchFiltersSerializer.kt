/*
 * Writes ProductSearchFilters to Json as a list of ProductFilterValues with one entry per filter
 * key, while reading always gives empty filters.
 */
package com.daldevio.datasources.entity.subscriptions

import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonEncoder

object ProductSearchFiltersSerializer : KSerializer<ProductSearchFilters> {
    /**
     * The descriptor describes the same list shape that serialize writes.
     */
    override val descriptor: SerialDescriptor =
        ListSerializer(ProductFilterValues.serializer()).descriptor

    override fun deserialize(decoder: Decoder): ProductSearchFilters {
        // Deserialization is not supported; always yields empty filters
        return ProductSearchFilters()
    }

    override fun serialize(encoder: Encoder, value: ProductSearchFilters) {
        // Only Json encoders are accepted, and any other format throws IllegalStateException
        // before anything is written.
        val jsonEncoder = encoder as? JsonEncoder
            ?: throw IllegalStateException("This serializer can only be used with Json format.")

        // Entries use the same keys and order as toMap, and categories with empty lists are still
        // written.
        val list = listOf(
            ProductFilterValues(ProductSearchFilters.KEY_SCENT_TYPE, value.scentType),
            ProductFilterValues(ProductSearchFilters.KEY_BRAND, value.brand),
            ProductFilterValues(ProductSearchFilters.KEY_MOOD, value.mood),
            ProductFilterValues(ProductSearchFilters.KEY_STRENGTH, value.strength),
            ProductFilterValues(ProductSearchFilters.KEY_GROUP,
                value.groups.map { it.value }
            )
        )
        // Encoding through the list serializer makes the output an array of entries rather than an
        // object.
        jsonEncoder.encodeSerializableValue(ListSerializer(ProductFilterValues.serializer()), list)
    }
}
