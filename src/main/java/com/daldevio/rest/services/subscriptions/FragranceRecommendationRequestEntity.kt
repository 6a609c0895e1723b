/*
 * Request body listing variant ids; collection defaults to the fixed string shown unless a caller
 * passes another value.
 */
package com.daldevio.rest.services.subscriptions

import com.google.gson.annotations.SerializedName

data class FragranceRecommendationRequestEntity(
    @SerializedName("collection") val collection: String = "Add To My Deliveries",
    @SerializedName("variantIds") val variantIds: List<FragranceRecommendationVariantIdRequest>,
)
