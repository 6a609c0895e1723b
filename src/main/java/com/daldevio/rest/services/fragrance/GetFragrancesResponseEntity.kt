/*
 * Wraps the JSON items array as a nullable list of fragrances.
 */
package com.daldevio.rest.services.fragrance

import com.google.gson.annotations.SerializedName

data class GetFragrancesResponseEntity(
    @SerializedName("items") val fragrances: List<DiffuserFragranceResponseEntity>? = null,
)
