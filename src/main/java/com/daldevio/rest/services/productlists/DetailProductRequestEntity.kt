package com.daldevio.rest.services.productlists

import com.google.gson.annotations.SerializedName

/**
 * Request entity for the detail of a single product
 */
data class DetailProductRequestEntity(
    @field:SerializedName("productId") val productId: String,
    @field:SerializedName("variantId") val variantId: String,
    @field:SerializedName("sku") val sku: String? = null,
    @field:SerializedName("title") val title: String? = null,
    @field:SerializedName("brand") val brand: String? = null,
    @field:SerializedName("largeImgUrl") val largeImgUrl: String? = null,
    @field:SerializedName("projectedShipDate") val projectedShipDate: String? = null,
    @field:SerializedName("projectedNextUpSubscriptionId") val projectedNextUpSubscriptionId: Int? = null,
    @field:SerializedName("availableForSale") val isAvailableForSale: Boolean,
    @field:SerializedName("label") val label: String? = null,
    @field:SerializedName("description") val description: String? = null,
    @field:SerializedName("tags") val tags: List<String>,
    @field:SerializedName("price") val price: PriceResponseEntity? = null,
    @field:SerializedName("compareAtPrice") val compareAtPrice: PriceResponseEntity? = null,
    @field:SerializedName("inventoryQuantity") val inventoryQuantity: Int? = null,
    @field:SerializedName("imgUrls") val imgUrls: List<String>? = null,
    @field:SerializedName("scentNotes") val scentNotes: ScentNotesResponseEntity? = null,
    @field:SerializedName("sellingPlanAllocations") val sellingPlans: List<SellingPlanAllocationResponseEntity>,
    @field:SerializedName("totalReviews") val totalReviews: Int,
    @field:SerializedName("rating") val rating: Float,
    @field:SerializedName("subscriptionDisabled") val isSubscriptionDisabled: Boolean
)
