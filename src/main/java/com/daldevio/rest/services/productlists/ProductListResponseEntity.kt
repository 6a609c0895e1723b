/*
 * Maps a list summary from JSON, including preview products and string timestamps.
 */
package com.daldevio.rest.services.productlists

import com.google.gson.annotations.SerializedName

/**
 * itemCount comes from its own JSON key rather than from the size of previewProducts, and
 * isQueueActive is the only nullable field, defaulting to null.
 */
data class ProductListResponseEntity(
    @field:SerializedName("listId") val listId: String,
    @field:SerializedName("puid") val puid: String,
    @field:SerializedName("listType") val listType: String,
    @field:SerializedName("displayName") val displayName: String,
    @field:SerializedName("itemCount") val itemCount: Int,
    @field:SerializedName("previewProducts") val previewProducts: List<PreviewProductEntity>,
    @field:SerializedName("createdAt") val createdAt: String,
    @field:SerializedName("updatedAt") val updatedAt: String,
    @field:SerializedName("isQueueActive") val isQueueActive: Boolean? = null
)
