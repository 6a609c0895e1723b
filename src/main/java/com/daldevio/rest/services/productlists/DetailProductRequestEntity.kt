package com.daldevio.rest.services.productlists

import unnamed.JsonName

/**
 * Request entity for the detail of a single product
 */
data class DetailProductRequestEntity(
    @field:JsonName("productId") val productId: String,
    @field:JsonName("variantId") val variantId: String,
    @field:JsonName("sku") val sku: String? = null,
    @field:JsonName("title") val title: String? = null,
    @field:JsonName("brand") val brand: String? = null,
    @field:JsonName("largeImgUrl") val largeImgUrl: String? = null,
    @field:JsonName("projectedShipDate") val projectedShipDate: String? = null,
    @field:JsonName("projectedNextUpSubscriptionId") val projectedNextUpSubscriptionId: Int? = null,
    @field:JsonName("availableForSale") val isAvailableForSale: Boolean,
    @field:JsonName("label") val label: String? = null,
    @field:JsonName("description") val description: String? = null,
    @field:JsonName("tags") val tags: List<String>,
    @field:JsonName("price") val price: PriceResponseEntity? = null,
    @field:JsonName("compareAtPrice") val compareAtPrice: PriceResponseEntity? = null,
    @field:JsonName("inventoryQuantity") val inventoryQuantity: Int? = null,
    @field:JsonName("imgUrls") val imgUrls: List<String>? = null,
    @field:JsonName("scentNotes") val scentNotes: ScentNotesResponseEntity? = null,
    @field:JsonName("sellingPlanAllocations") val sellingPlans: List<SellingPlanAllocationResponseEntity>,
    @field:JsonName("totalReviews") val totalReviews: Int,
    @field:JsonName("rating") val rating: Float,
    @field:JsonName("subscriptionDisabled") val isSubscriptionDisabled: Boolean
)
