/*
 * Holds a paged search query: a term within a collection, optional filters, a sort key and an
 * offset/limit window.
 */
package com.daldevio.rest.services.subscriptions

import com.google.gson.annotations.SerializedName

/**
 * Only filterValues may be omitted; it defaults to null.
 */
data class KlevuSearchRequestEntity(
    @field:SerializedName("term") val term: String,
    @field:SerializedName("collection") val collection: String,
    @field:SerializedName("filterValues") val filterValues: List<FilterValueDto>? = null,
    @field:SerializedName("offset") val offset: Int,
    @field:SerializedName("limit") val limit: Int,
    @field:SerializedName("activeSortKey") val activeSortKey: String
)
