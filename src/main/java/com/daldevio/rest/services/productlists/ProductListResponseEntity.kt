package com.daldevio.rest.services.productlists

import unnamed.zaj

/**
 * Unlike in ListDetailResponseEntity, isQueueActive is nullable here. itemCount is its own field,
 * not counted from previewProducts.
 */
data class ProductListResponseEntity(
    @field:zaj("listId") val listId: String,
    @field:zaj("puid") val puid: String,
    @field:zaj("listType") val listType: String,
    @field:zaj("displayName") val displayName: String,
    @field:zaj("itemCount") val itemCount: Int,
    @field:zaj("previewProducts") val previewProducts: List<PreviewProductEntity>,
    @field:zaj("createdAt") val createdAt: String,
    @field:zaj("updatedAt") val updatedAt: String,
    @field:zaj("isQueueActive") val isQueueActive: Boolean? = null
)
