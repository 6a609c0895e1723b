/*
 * Each variantIds entry is sent as an object with a single id field, not a bare string.
 */
package com.daldevio.rest.services.subscriptions

import com.google.gson.annotations.SerializedName

data class FragranceRecommendationVariantIdRequest(
    @SerializedName("id") val id: String,
)
