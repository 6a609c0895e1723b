package com.daldevio.rest.services.subscriptions

import com.google.gson.annotations.SerializedName

/**
 * records falls back to emptyList() when not supplied at construction.
 */
data class FragranceRecommendationResponseEntity(
    @SerializedName("records") val records: List<KlevuRecordDto> = emptyList(),
)
