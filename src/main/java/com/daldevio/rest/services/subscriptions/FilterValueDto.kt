package com.daldevio.rest.services.subscriptions

import unnamed.JsonName

/**
 * One filter key paired with its list of values, possibly empty.
 */
data class FilterValueDto(
    @JsonName("key") val key: String,
    @JsonName("values") val values: List<String>,
)
