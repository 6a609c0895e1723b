package com.daldevio.rest.services.subscriptions

import unnamed.JsonKey

/**
 * Only filterValues is optional and defaults to null. The term, paging values and sort key are
 * required.
 */
data class KlevuSearchRequestEntity(
    @field:JsonKey("term") val term: String,
    @field:JsonKey("collection") val collection: String,
    @field:JsonKey("filterValues") val filterValues: List<FilterValueDto>? = null,
    @field:JsonKey("offset") val offset: Int,
    @field:JsonKey("limit") val limit: Int,
    @field:JsonKey("activeSortKey") val activeSortKey: String
)
