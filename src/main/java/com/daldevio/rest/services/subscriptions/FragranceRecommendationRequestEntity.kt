package com.daldevio.rest.services.subscriptions

import unnamed.JsonName

/**
 * The collection name has a default, so callers need only supply variantIds.
 */
data class FragranceRecommendationRequestEntity(
    @JsonName("collection") val collection: String = "Add To My Deliveries",
    @JsonName("variantIds") val variantIds: List<FragranceRecommendationVariantIdRequest>,
)
