package com.daldevio.datasources.entity.productlists

/**
 * Scent notes summary for a product
 */
data class ProductScentNotes(
    val scentTypes: List<String>,
    val topNotes: List<String>,
    val middleNotes: List<String>,
    val bottomNotes: List<String>,
)
