/*
 * Holds a paged collection query: the collection name, a sort key and an offset/limit window, each
 * under its JSON key.
 */
package com.daldevio.rest.services.subscriptions

import com.google.gson.annotations.SerializedName

data class KlevuCollectionRequestEntity(
    @field:SerializedName("collection") val collection: String,
    @field:SerializedName("offset") val offset: Int,
    @field:SerializedName("limit") val limit: Int,
    @field:SerializedName("activeSortKey") val activeSortKey: String
)
