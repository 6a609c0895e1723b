package com.daldevio.rest.services.subscriptions

import unnamed.JsonKey

/**
 * Only id is required. Every other field is nullable and defaults to null, so sparse records still
 * construct. Numeric-looking values such as price, rating and discount stay strings for callers to
 * parse. Key spellings differ in style ("Group", "Scent_Type", "itemGroupId"), so each is given
 * explicitly.
 */
data class KlevuRecordDto(
    @field:JsonKey("available") val available: String? = null,
    @field:JsonKey("Group") val group: String? = null,
    @field:JsonKey("Scent_Type") val scentType: String? = null,
    @field:JsonKey("rating") val rating: String? = null,
    @field:JsonKey("discount") val discount: String? = null,
    @field:JsonKey("discount_percentage") val discountPercentage: String? = null,
    @field:JsonKey("type") val type: String? = null,
    @field:JsonKey("itemGroupId") val itemGroupId: String? = null,
    @field:JsonKey("custom_rating_count") val customRatingCount: String? = null,
    @field:JsonKey("price") val price: String? = null,
    @field:JsonKey("imageUrl") val imageUrl: String? = null,
    @field:JsonKey("inStock") val inStock: String? = null,
    @field:JsonKey("id") val id: String,
    @field:JsonKey("sku") val sku: String? = null,
    @field:JsonKey("brand") val brand: String? = null,
    @field:JsonKey("basePrice") val basePrice: String? = null,
    @field:JsonKey("image") val image: String? = null,
    @field:JsonKey("url") val url: String? = null,
    @field:JsonKey("name") val name: String? = null,
    @field:JsonKey("Mood") val mood: String? = null,
    @field:JsonKey("Strength") val strength: String? = null
)
