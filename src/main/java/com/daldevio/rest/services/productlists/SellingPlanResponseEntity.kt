/*
 * Holds a selling plan read by Gson: id, name, an optional description and its price adjustments.
 */
package com.daldevio.rest.services.productlists

import com.google.gson.annotations.SerializedName

/**
 * Only description is nullable; its null default applies when the class is built in Kotlin.
 */
data class SellingPlanResponseEntity(
    @SerializedName("id")
    val id: String,
    @SerializedName("name")
    val name: String,
    @SerializedName("description")
    val description: String? = null,
    @SerializedName("priceAdjustments")
    val priceAdjustments: List<SellingPlanPriceAdjustmentResponseEntity>,
)
