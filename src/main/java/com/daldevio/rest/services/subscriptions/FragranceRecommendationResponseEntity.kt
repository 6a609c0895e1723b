package com.daldevio.rest.services.subscriptions

import unnamed.EmptyLists
import unnamed.JsonName

/**
 * records falls back to EmptyLists.emptyList() when not supplied at construction.
 */
data class FragranceRecommendationResponseEntity(
    @JsonName("records") val records: List<KlevuRecordDto> = EmptyLists.emptyList(),
)
