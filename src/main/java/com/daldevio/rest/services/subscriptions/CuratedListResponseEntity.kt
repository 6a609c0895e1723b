/*
 * Holds one curated list decoded with Gson; each SerializedName maps a snake_case JSON key such as
 * display_name onto a camelCase property, while ids and timestamps stay raw strings.
 */
package com.daldevio.rest.services.subscriptions

import com.google.gson.annotations.SerializedName

data class CuratedListResponseEntity(
    @SerializedName("id") val id: String,
    @SerializedName("designated") val designated: String,
    @SerializedName("display_name") val displayName: String,
    @SerializedName("items") val items: List<CuratedListItemDto>,
    @SerializedName("created_at") val createdAt: String,
    @SerializedName("updated_at") val updatedAt: String,
    @SerializedName("shopify_customer_id") val shopifyCustomerId: String,
)
