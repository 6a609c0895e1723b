package com.daldevio.rest.services.productlists

import unnamed.JsonName

/**
 * These adjustments use PriceAdjustmentResponseEntity, not the plan's own adjustment type.
 */
data class SellingPlanAllocationResponseEntity(
    @JsonName("priceAdjustments")
    val priceAdjustments: List<PriceAdjustmentResponseEntity>,
    @JsonName("sellingPlan")
    val sellingPlan: SellingPlanResponseEntity,
)
