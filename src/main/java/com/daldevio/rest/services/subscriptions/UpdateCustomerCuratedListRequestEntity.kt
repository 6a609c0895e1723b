/*
 * Request body for updating a customer's curated list, identifying the list and carrying its items
 * as CuratedListItemDto entries.
 */
package com.daldevio.rest.services.subscriptions

import com.google.gson.annotations.SerializedName

/**
 * Every property defaults to null, so a caller can build it with only the values it sets.
 */
data class UpdateCustomerCuratedListRequestEntity(
    @field:SerializedName("id")
    val id: String? = null,
    @field:SerializedName("designated")
    val designated: String? = null,
    @field:SerializedName("display_name")
    val displayName: String? = null,
    @field:SerializedName("items")
    val items: List<CuratedListItemDto>? = null
)
