package com.daldevio.rest.services.productlists

import unnamed.zaj

/**
 * The products property is read from the "items" key and is nullable, so callers must handle a
 * missing list.
 */
data class ListDetailResponseEntity(
    @field:zaj("updatedAt") val updatedAt: String,
    @field:zaj("createdAt") val createdAt: String,
    @field:zaj("isQueueActive") val isQueueActive: Boolean,
    @field:zaj("items") val products: List<DetailProductRequestEntity>?,
    @field:zaj("displayName") val displayName: String,
    @field:zaj("listType") val listType: String,
    @field:zaj("puid") val puid: String,
    @field:zaj("listId") val listId: String
)
