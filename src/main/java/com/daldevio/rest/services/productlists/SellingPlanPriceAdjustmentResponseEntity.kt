package com.daldevio.rest.services.productlists

import unnamed.JsonName

/**
 * One selling-plan adjustment: a percentage value paired with an order count.
 */
data class SellingPlanPriceAdjustmentResponseEntity(
    @JsonName("adjustmentValue")
    val adjustmentValue: PriceAdjustmentPercentageResponseEntity,
    @JsonName("orderCount")
    val orderCount: Int,
)
