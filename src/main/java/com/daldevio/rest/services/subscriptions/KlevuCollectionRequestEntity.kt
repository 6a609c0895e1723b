package com.daldevio.rest.services.subscriptions

import unnamed.JsonKey

/**
 * No field has a default, so callers must supply offset, limit and the sort key.
 */
data class KlevuCollectionRequestEntity(
    @field:JsonKey("collection") val collection: String,
    @field:JsonKey("offset") val offset: Int,
    @field:JsonKey("limit") val limit: Int,
    @field:JsonKey("activeSortKey") val activeSortKey: String
)
