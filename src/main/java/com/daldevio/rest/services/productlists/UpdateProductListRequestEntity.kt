package com.daldevio.rest.services.productlists

import unnamed.JsonName

/**
 * Both fields default to null, so either can be sent alone.
 */
data class UpdateProductListRequestEntity(
    @JsonName("displayName")
    val displayName: String? = null,
    @JsonName("items")
    val items: List<ProductIdentifiersRequestEntity>? = null,
)
