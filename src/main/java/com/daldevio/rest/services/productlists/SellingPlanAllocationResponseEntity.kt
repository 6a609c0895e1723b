/*
 * Pairs one selling plan with the price adjustments that apply to it, as read by Gson.
 */
package com.daldevio.rest.services.productlists

import com.google.gson.annotations.SerializedName

data class SellingPlanAllocationResponseEntity(
    @SerializedName("priceAdjustments")
    val priceAdjustments: List<PriceAdjustmentResponseEntity>,
    @SerializedName("sellingPlan")
    val sellingPlan: SellingPlanResponseEntity,
)
