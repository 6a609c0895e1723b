/*
 * Gson maps one recent purchase record from the JSON keys sku and created_at.
 */
package com.daldevio.rest.services.user

import com.google.gson.annotations.SerializedName

data class RecentFragrancePurchasesResponseEntity(
    @SerializedName("sku")
    val sku: String,

    @SerializedName("created_at")
    val createdAt: String
)
