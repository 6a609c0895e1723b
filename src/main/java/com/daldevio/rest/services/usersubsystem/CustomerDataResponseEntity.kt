/*
 * Carries customer data exchanged as JSON through Gson, each property bound to the JSON key of the
 * same name.
 */
package com.daldevio.rest.services.usersubsystem

import com.google.gson.annotations.SerializedName

/**
 * Only email must be passed when constructing it; names and counts default to null.
 */
data class CustomerDataResponseEntity(
    @field:SerializedName("email") val email: String,
    @field:SerializedName("firstName") val firstName: String? = null,
    @field:SerializedName("lastName") val lastName: String? = null,
    @field:SerializedName("subscriptionCount") val subscriptionCount: Int? = null,
    @field:SerializedName("orderCount") val orderCount: Int? = null
)
