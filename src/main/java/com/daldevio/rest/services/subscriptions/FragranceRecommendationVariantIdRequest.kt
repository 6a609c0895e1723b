package com.daldevio.rest.services.subscriptions

import unnamed.JsonName

/**
 * Each variant id is sent as an object holding a single id key.
 */
data class FragranceRecommendationVariantIdRequest(
    @JsonName("id") val id: String,
)
