package com.daldevio.datasources.entity.productlists

/**
 * Selling plan information for a product
 */
data class ProductSellingPlan(
    val id: String,
    val name: String,
    val description: String?,
    val adjustmentValue: Double,
)
