/*
 * Maps a single list's JSON detail, with its items and timestamps kept as plain strings, onto
 * Kotlin properties through Gson.
 */
package com.daldevio.rest.services.productlists

import com.google.gson.annotations.SerializedName

/**
 * The items key fills products, which may be null.
 */
data class ListDetailResponseEntity(
    @field:SerializedName("updatedAt") val updatedAt: String,
    @field:SerializedName("createdAt") val createdAt: String,
    @field:SerializedName("isQueueActive") val isQueueActive: Boolean,
    @field:SerializedName("items") val products: List<DetailProductRequestEntity>?,
    @field:SerializedName("displayName") val displayName: String,
    @field:SerializedName("listType") val listType: String,
    @field:SerializedName("puid") val puid: String,
    @field:SerializedName("listId") val listId: String
)
