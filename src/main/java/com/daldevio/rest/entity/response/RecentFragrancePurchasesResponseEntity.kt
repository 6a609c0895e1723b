/*
 * Gson reads one recent purchase entry, pairing a sku with createdAt, which stays a raw String
 * rather than a parsed date.
 */
package com.daldevio.rest.entity.response

import com.google.gson.annotations.SerializedName

data class RecentFragrancePurchasesResponseEntity(
    @SerializedName("sku")
    val sku: String,
    @SerializedName("created_at")
    val createdAt: String
)
