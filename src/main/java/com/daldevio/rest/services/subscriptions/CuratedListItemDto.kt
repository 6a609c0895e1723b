package com.daldevio.rest.services.subscriptions

import unnamed.JsonName

/**
 * Both ids are required and held as strings, not the Long ids used for creation.
 */
data class CuratedListItemDto(
    @JsonName("external_product_id") val externalProductId: String,
    @JsonName("external_variant_id") val externalVariantId: String,
)
