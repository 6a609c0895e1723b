package com.daldevio.rest.services.subscriptions

import unnamed.JsonName

/**
 * Every field is non-nullable with no default, so each key is expected in the payload.
 */
data class CuratedListResponseEntity(
    @JsonName("id") val id: String,
    @JsonName("designated") val designated: String,
    @JsonName("display_name") val displayName: String,
    @JsonName("items") val items: List<CuratedListItemDto>,
    @JsonName("created_at") val createdAt: String,
    @JsonName("updated_at") val updatedAt: String,
    @JsonName("shopify_customer_id") val shopifyCustomerId: String,
)
