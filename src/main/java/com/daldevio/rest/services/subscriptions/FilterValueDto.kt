/*
 * Pairs one filter key with its list of string values.
 */
package com.daldevio.rest.services.subscriptions

import com.google.gson.annotations.SerializedName

data class FilterValueDto(
    @SerializedName("key") val key: String,
    @SerializedName("values") val values: List<String>,
)
