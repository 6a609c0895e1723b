/*
 * Holds one product record read from JSON. Gson matches each field by the exact, case-sensitive
 * key in its annotation, so mixed-case keys such as "Group" and "Scent_Type" must match the
 * payload as written.
 */
package com.daldevio.rest.services.subscriptions

import com.google.gson.annotations.SerializedName

/**
 * Only id is required and non-null, and every other field defaults to null when built in Kotlin.
 * Price, rating, discount and count values are typed as strings, so any arithmetic needs parsing
 * first; inStock alone is a Boolean.
 */
data class KlevuRecordDto(
    @field:SerializedName("available") val available: String? = null,
    @field:SerializedName("Group") val group: String? = null,
    @field:SerializedName("Scent_Type") val scentType: String? = null,
    @field:SerializedName("rating") val rating: String? = null,
    @field:SerializedName("discount") val discount: String? = null,
    @field:SerializedName("discount_percentage") val discountPercentage: String? = null,
    @field:SerializedName("type") val type: String? = null,
    @field:SerializedName("itemGroupId") val itemGroupId: String? = null,
    @field:SerializedName("custom_rating_count") val customRatingCount: String? = null,
    @field:SerializedName("price") val price: String? = null,
    @field:SerializedName("imageUrl") val imageUrl: String? = null,
    @field:SerializedName("inStock") val inStock: Boolean? = null,
    @field:SerializedName("id") val id: String,
    @field:SerializedName("sku") val sku: String? = null,
    @field:SerializedName("brand") val brand: String? = null,
    @field:SerializedName("basePrice") val basePrice: String? = null,
    @field:SerializedName("image") val image: String? = null,
    @field:SerializedName("url") val url: String? = null,
    @field:SerializedName("name") val name: String? = null,
    @field:SerializedName("Mood") val mood: String? = null,
    @field:SerializedName("Strength") val strength: String? = null
)
