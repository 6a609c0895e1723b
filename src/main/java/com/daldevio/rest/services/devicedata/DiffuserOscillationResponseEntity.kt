/*
 * Oscillation response that pairs one overall state object with a per-bay list; both are nullable,
 * so callers must check each before use.
 */
package com.daldevio.rest.services.devicedata

import com.google.gson.annotations.SerializedName

data class DiffuserOscillationResponseEntity(
    @field:SerializedName("state") val state: DiffuserOscillationStateResponseEntity? = null,
    @field:SerializedName("states") val states: List<DiffuserOscillationBayStateResponseEntity>? = null
)
