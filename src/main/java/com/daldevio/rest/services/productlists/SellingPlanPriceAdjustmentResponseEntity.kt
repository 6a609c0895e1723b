/*
 * Describes one selling-plan price adjustment as a percentage value plus an order count.
 */
package com.daldevio.rest.services.productlists

import com.google.gson.annotations.SerializedName

data class SellingPlanPriceAdjustmentResponseEntity(
    @SerializedName("adjustmentValue")
    val adjustmentValue: PriceAdjustmentPercentageResponseEntity,
    @SerializedName("orderCount")
    val orderCount: Int,
)
