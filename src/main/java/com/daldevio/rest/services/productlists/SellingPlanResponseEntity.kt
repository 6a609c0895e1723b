package com.daldevio.rest.services.productlists

import unnamed.JsonName

/**
 * Only description has a default; it stays null when omitted.
 */
data class SellingPlanResponseEntity(
    @JsonName("id")
    val id: String,
    @JsonName("name")
    val name: String,
    @JsonName("description")
    val description: String? = null,
    @JsonName("priceAdjustments")
    val priceAdjustments: List<SellingPlanPriceAdjustmentResponseEntity>,
)
